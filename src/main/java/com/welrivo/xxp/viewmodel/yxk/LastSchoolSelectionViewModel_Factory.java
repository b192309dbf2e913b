/*
 * Creates LastSchoolSelectionViewModel, which takes no dependencies. get() delegates to
 * newInstance, so each call returns a new view model, while create() returns one shared factory.
 */
package com.welrivo.xxp.viewmodel.yxk;

import dagger.internal.Factory;

public final class LastSchoolSelectionViewModel_Factory implements Factory<LastSchoolSelectionViewModel> {
  @Override
  public LastSchoolSelectionViewModel get() {
    return newInstance();
  }

  public static LastSchoolSelectionViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LastSchoolSelectionViewModel newInstance() {
    return new LastSchoolSelectionViewModel();
  }

  /**
   * INSTANCE is built lazily on the first create() call, and class initialization makes that
   * thread-safe.
   */
  private static final class InstanceHolder {
    static final LastSchoolSelectionViewModel_Factory INSTANCE = new LastSchoolSelectionViewModel_Factory();
  }
}
