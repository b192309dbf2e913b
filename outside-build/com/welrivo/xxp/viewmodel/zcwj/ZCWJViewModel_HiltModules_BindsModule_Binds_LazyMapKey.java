/*
 * Holds the full class name that stands in for ZCWJViewModel.class as the lazy map key.
 */
package com.welrivo.xxp.viewmodel.zcwj;

public final class ZCWJViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ZCWJViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.zcwj.ZCWJViewModel";
}
