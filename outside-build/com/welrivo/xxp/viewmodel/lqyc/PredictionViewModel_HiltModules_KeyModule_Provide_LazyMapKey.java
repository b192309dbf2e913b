/*
 * Records the class name used as the lazy map key for PredictionViewModel's boolean KeyModule
 * entry, beside a field typed as that class.
 */
package com.welrivo.xxp.viewmodel.lqyc;

public final class PredictionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PredictionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.lqyc.PredictionViewModel";
}
