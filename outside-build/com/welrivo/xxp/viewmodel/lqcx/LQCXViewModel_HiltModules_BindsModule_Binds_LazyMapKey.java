/*
 * Holds the class name string that serves as the lazy map key for the ViewModel binding of
 * LQCXViewModel.
 */
package com.welrivo.xxp.viewmodel.lqcx;

public final class LQCXViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LQCXViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqcx.LQCXViewModel";
}
