package com.welrivo.xxp.viewmodel.yxk.rating;

/**
 * Holds the class name used as the lazy map key for RatingEditorViewModel.
 */
public final class RatingEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RatingEditorViewModel keepFieldType;

  /**
   * Must equal RatingEditorViewModel's fully qualified name, because this string is the map key.
   */
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.rating.RatingEditorViewModel";
}
