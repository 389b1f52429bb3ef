/*
 * Groups three fixed string constants in one final class so they can be shared.
 */
package com.zendanor.app.ui.home.Utils;

public final class Tag {

  public static final String SEAMLESS = "seamless";
  public static final String LIST = "list";
  public static final String PIP = "pip";

}
