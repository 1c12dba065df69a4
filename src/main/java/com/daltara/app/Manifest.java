package com.daltara.app;

/**
 * Constants naming the permissions declared for this app package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission used in GCM messaging.
     */
    public static final String C2D_MESSAGE = "com.daltara.app.permission.C2D_MESSAGE";
  }
}
