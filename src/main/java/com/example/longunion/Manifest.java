/*
 * Declares the custom permission string used for receiving MiPush messages.
 */
package com.example.longunion;

public final class Manifest {
  public static final class permission {
    /**
     * 小米推送接收权限
     */
    public static final String MIPUSH_RECEIVE = "com.example.longunion.permission.MIPUSH_RECEIVE";
  }
}
