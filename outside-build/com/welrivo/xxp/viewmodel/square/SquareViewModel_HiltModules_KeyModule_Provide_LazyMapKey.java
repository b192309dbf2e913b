/*
 * Holds the name string for KeyModule's SquareViewModel entry, plus a field of that type so the
 * class stays referenced.
 */
package com.welrivo.xxp.viewmodel.square;

public final class SquareViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.square.SquareViewModel";

  static SquareViewModel keepFieldType;
}
