/*
 * Holds SchoolViewModel's fully qualified name as the text of its lazy class key.
 */
package com.welrivo.xxp.viewmodel.explorer;

public final class SchoolViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SchoolViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.explorer.SchoolViewModel";
}
