package com.welrivo.xxp.viewmodel.yxk.post;

/**
 * Holds the class name used as the lazy map key for PostEditorViewModel.
 */
public final class PostEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PostEditorViewModel keepFieldType;

  /**
   * Must equal PostEditorViewModel's fully qualified name, because this string is the map key.
   */
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.post.PostEditorViewModel";
}
