/*
 * Holds ProfileViewModel's fully qualified class name as the string form of KeyModule's lazy map
 * key.
 */
package com.welrivo.xxp.viewmodel.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
