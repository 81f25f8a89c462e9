/*
 * Holds a custom permission name as a string constant for code.
 */
package com.syvotix.ieltsatoefl;

public final class Manifest {
  public static final class permission {
    public static final String SENDMAIL="oem.permission.SENDMAIL";
  }
}
