/*
 * Stores YXKViewModel's key name as a string, and a field of that type so the class remains
 * referenced.
 */
package com.welrivo.xxp.viewmodel.yxk;

public final class YXKViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.YXKViewModel";

  static YXKViewModel keepFieldType;
}
