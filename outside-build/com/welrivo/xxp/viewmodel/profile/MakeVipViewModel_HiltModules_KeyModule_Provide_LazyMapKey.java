/*
 * Holds MakeVipViewModel's fully qualified class name as the string form of KeyModule's lazy map
 * key.
 */
package com.welrivo.xxp.viewmodel.profile;

public final class MakeVipViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.profile.MakeVipViewModel";

  static MakeVipViewModel keepFieldType;
}
