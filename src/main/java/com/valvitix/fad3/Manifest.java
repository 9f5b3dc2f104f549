package com.valvitix.fad3;

public final class Manifest {
  public static final class permission {
    /**
     * Built from the application id com.valvitix.fad, which is not this Java package name.
     */
    public static final String C2D_MESSAGE="com.valvitix.fad.permission.C2D_MESSAGE";
  }
}
