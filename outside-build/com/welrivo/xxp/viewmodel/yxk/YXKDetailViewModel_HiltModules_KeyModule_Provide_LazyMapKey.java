/*
 * Holds the name string for KeyModule's YXKDetailViewModel entry, plus a field of that type so the
 * class stays referenced.
 */
package com.welrivo.xxp.viewmodel.yxk;

public final class YXKDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.YXKDetailViewModel";

  static YXKDetailViewModel keepFieldType;
}
