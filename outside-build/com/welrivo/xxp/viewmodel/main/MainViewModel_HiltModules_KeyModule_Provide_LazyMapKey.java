/*
 * Stores the class name string used as the lazy map key for MainViewModel's KeyModule boolean
 * entry.
 */
package com.welrivo.xxp.viewmodel.main;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.main.MainViewModel";
}
