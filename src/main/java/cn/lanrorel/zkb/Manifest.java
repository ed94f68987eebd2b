/*
 * Holds the push-message permission name as one string constant.
 */
package cn.lanrorel.zkb;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.lanrorel.zkb.permission.JPUSH_MESSAGE";
  }
}
