/*
 * Holds one generated binding-id constant, _all, set to zero.
 */
package com.obnelor.deutschgrammatika1a2b1b2;

/**
 * generated
 */
public class BR {
    public static final int _all = 0;
}
