/*
 * Names the ViewModel map key by string, with a field keeping RegisterViewModel referenced.
 */
package com.welrivo.xxp.auth.viewmodel;

public final class RegisterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RegisterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.auth.viewmodel.RegisterViewModel";
}
