/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.garvetor.realsubscribers;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garvetor.realsubscribers.permission.C2D_MESSAGE";
  }
}
