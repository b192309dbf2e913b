/*
 * Records the fully qualified class name used as the lazy map key for PredictionViewModel's
 * ViewModel binding, beside a field typed as that class.
 */
package com.welrivo.xxp.viewmodel.lqyc;

public final class PredictionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PredictionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqyc.PredictionViewModel";
}
