package com.welrivo.xxp.viewmodel.yxk.rating;

/**
 * Holds the class name used as the lazy map key for RatingListViewModel.
 */
public final class RatingListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RatingListViewModel keepFieldType;

  /**
   * Must equal RatingListViewModel's fully qualified name, because this string is the map key.
   */
  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.yxk.rating.RatingListViewModel";
}
