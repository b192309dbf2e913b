/*
 * Names the boolean map key by string and keeps LoginViewModel referenced.
 */
package com.welrivo.xxp.auth.viewmodel;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.auth.viewmodel.LoginViewModel";
}
