/*
 * Holds the string name used as BannerViewModel's lazy class map key.
 */
package com.welrivo.xxp.viewmodel.home;

public final class BannerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.BannerViewModel";
  static BannerViewModel keepFieldType;
}
