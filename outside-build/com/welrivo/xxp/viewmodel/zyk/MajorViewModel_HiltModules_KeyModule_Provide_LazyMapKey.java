/*
 * Class-name string used in place of MajorViewModel.class as the key of the flag entry.
 */
package com.welrivo.xxp.viewmodel.zyk;

public final class MajorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MajorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.zyk.MajorViewModel";
}
