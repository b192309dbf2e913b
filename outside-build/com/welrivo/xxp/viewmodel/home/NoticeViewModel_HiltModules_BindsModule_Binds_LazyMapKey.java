/*
 * Holds the string name used as NoticeViewModel's lazy class map key.
 */
package com.welrivo.xxp.viewmodel.home;

public final class NoticeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.NoticeViewModel";
  static NoticeViewModel keepFieldType;
}
