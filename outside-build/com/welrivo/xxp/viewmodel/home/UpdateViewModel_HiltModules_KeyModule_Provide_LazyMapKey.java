/*
 * Holds the string name used as UpdateViewModel's lazy class map key.
 */
package com.welrivo.xxp.viewmodel.home;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.home.UpdateViewModel";
  static UpdateViewModel keepFieldType;
}
