/*
 * Stores the key name for KeyModule's XYSJViewModel entry, and a typed field so the class remains
 * referenced.
 */
package com.welrivo.xxp.viewmodel.xysj;

public final class XYSJViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.xysj.XYSJViewModel";

  static XYSJViewModel keepFieldType;
}
