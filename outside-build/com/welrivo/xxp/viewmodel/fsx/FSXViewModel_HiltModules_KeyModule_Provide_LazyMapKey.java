/*
 * Holds FSXViewModel's fully qualified name as the text of its lazy class key.
 */
package com.welrivo.xxp.viewmodel.fsx;

public final class FSXViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FSXViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.fsx.FSXViewModel";
}
