/*
 * Records the fully qualified class name used as the lazy map key for BindsModule's ViewModel
 * binding, next to a static field typed as that class.
 */
package com.welrivo.xxp.viewmodel.lqcx;

public final class LQCXDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LQCXDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqcx.LQCXDetailViewModel";
}
