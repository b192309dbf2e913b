/*
 * Holds the string name used as FileViewModel's lazy class map key.
 */
package com.welrivo.xxp.viewmodel.home;

public final class FileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.FileViewModel";
  static FileViewModel keepFieldType;
}
