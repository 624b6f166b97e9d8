package com.renvevan.uiapp;

/**
 * A utility class that is used by data binding.
 */
@SuppressWarnings("WeakerAccess")
public class BR {
  /**
   * Zero is the data binding id meaning "all properties" when notifying changes.
   */
  public static final int _all = 0;

}
