/*
 * Dagger factory that returns a new dependency-free NativeTutorInvitations on each get call, while
 * sharing one factory instance.
 */
package com.lorrovo.rutinas.data.account;

import dagger.internal.Factory;

public final class NativeTutorInvitations_Factory implements Factory<NativeTutorInvitations> {
  @Override
  public NativeTutorInvitations get() {
    return newInstance();
  }

  public static NativeTutorInvitations_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NativeTutorInvitations newInstance() {
    return new NativeTutorInvitations();
  }

  /**
   * Holder class that delays creating the shared factory until create is first called.
   */
  private static final class InstanceHolder {
    private static final NativeTutorInvitations_Factory INSTANCE = new NativeTutorInvitations_Factory();
  }
}
