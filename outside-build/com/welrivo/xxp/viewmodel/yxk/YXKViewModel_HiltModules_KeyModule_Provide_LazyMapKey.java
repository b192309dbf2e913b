package com.welrivo.xxp.viewmodel.yxk;

/**
 * Holds the class name used as the lazy map key for YXKViewModel.
 */
public final class YXKViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static YXKViewModel keepFieldType;

  /**
   * Must equal YXKViewModel's fully qualified name, because this string is the map key.
   */
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.YXKViewModel";
}
