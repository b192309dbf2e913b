/*
 * Declares the one method that hands a FreeVipActivity its injected dependencies.
 */
package com.welrivo.xxp.ui.profile;

public interface FreeVipActivity_GeneratedInjector {
  void injectFreeVipActivity(FreeVipActivity freeVipActivity);
}
