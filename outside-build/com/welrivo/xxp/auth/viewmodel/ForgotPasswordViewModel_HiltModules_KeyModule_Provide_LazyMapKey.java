/*
 * Names the boolean map key by string, with a field keeping ForgotPasswordViewModel referenced.
 */
package com.welrivo.xxp.auth.viewmodel;

public final class ForgotPasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ForgotPasswordViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.auth.viewmodel.ForgotPasswordViewModel";
}
