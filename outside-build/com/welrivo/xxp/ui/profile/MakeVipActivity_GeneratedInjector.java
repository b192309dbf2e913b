/*
 * Declares the one method that hands a MakeVipActivity its injected dependencies.
 */
package com.welrivo.xxp.ui.profile;

public interface MakeVipActivity_GeneratedInjector {
  void injectMakeVipActivity(MakeVipActivity makeVipActivity);
}
