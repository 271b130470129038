/*
 * Holds the two custom message permission names as string constants in a nested permission class.
 */
package com.zalmetra.olseramobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalmetra.olseramobile.jagonyapowderdrink.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="com.zalmetra.olseramobile.jagonyapowderdrink.permission.RECEIVE_ADM_MESSAGE";
  }
}
