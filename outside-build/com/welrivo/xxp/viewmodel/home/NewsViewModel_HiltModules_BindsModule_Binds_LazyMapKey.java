/*
 * Holds the string name used as NewsViewModel's lazy class map key.
 */
package com.welrivo.xxp.viewmodel.home;

public final class NewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.NewsViewModel";
  static NewsViewModel keepFieldType;
}
