/*
 * Holds the binding-variable id table, whose single entry 0 is named _all.
 */
package com.renbevia;

public class BR {
  public static final int _all = 0;
}
