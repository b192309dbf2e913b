/*
 * Declares the single method through which MainActivity gets its dependencies injected.
 */
package com.welrivo.xxp;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
