/*
 * Holds the string name used as the lazy class map key for NoticesListViewModel.
 */
package com.welrivo.xxp.viewmodel.home;

public final class NoticesListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.NoticesListViewModel";
  static NoticesListViewModel keepFieldType;
}
