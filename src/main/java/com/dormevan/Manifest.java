package com.dormevan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
    
    Note: this is a generic implementation. In practice
    you will need to define a specific permission, i.e. with
    your package prefix.
     */
    public static final String C2D_MESSAGE="com.dormevan.permission.C2D_MESSAGE";
  }
}
