/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.eltelix.edu.teacher;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.eltelix.edu.mianyangteacher.permission.JPUSH_MESSAGE";
  }
}
