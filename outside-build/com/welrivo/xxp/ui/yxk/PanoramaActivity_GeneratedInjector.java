/*
 * Declares the one method that hands a PanoramaActivity its injected dependencies.
 */
package com.welrivo.xxp.ui.yxk;

public interface PanoramaActivity_GeneratedInjector {
  void injectPanoramaActivity(PanoramaActivity panoramaActivity);
}
