/*
 * Holds ExploreViewModel's fully qualified name as the text of its lazy class key.
 */
package com.welrivo.xxp.viewmodel.explorer;

public final class ExploreViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ExploreViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.explorer.ExploreViewModel";
}
