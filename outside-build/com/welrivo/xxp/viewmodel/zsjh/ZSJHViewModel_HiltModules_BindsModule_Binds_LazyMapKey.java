/*
 * Full class name of ZSJHViewModel, used as the lazy map key instead of a Class object.
 */
package com.welrivo.xxp.viewmodel.zsjh;

public final class ZSJHViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ZSJHViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrivo.xxp.viewmodel.zsjh.ZSJHViewModel";
}
