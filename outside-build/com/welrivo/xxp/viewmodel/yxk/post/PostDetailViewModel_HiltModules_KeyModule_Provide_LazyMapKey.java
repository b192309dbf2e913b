package com.welrivo.xxp.viewmodel.yxk.post;

/**
 * Holds the class name used as the lazy map key for PostDetailViewModel.
 */
public final class PostDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PostDetailViewModel keepFieldType;

  /**
   * Must equal PostDetailViewModel's fully qualified name, because this string is the map key.
   */
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.post.PostDetailViewModel";
}
