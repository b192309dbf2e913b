/*
 * Records the class name used as the lazy map key for KeyModule's boolean entry, next to a static
 * field typed as LQCXDetailViewModel.
 */
package com.welrivo.xxp.viewmodel.lqcx;

public final class LQCXDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LQCXDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqcx.LQCXDetailViewModel";
}
