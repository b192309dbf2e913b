/*
 * Holds the class name string used as the lazy map key for the KeyModule boolean entry of
 * LQCXViewModel.
 */
package com.welrivo.xxp.viewmodel.lqcx;

public final class LQCXViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LQCXViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqcx.LQCXViewModel";
}
