/*
 * An empty public class with only a no-argument constructor.
 */
package com.obnelor.deutschgrammatika1a2b1b2;

public class DataBindingInfo {

    public DataBindingInfo() {
    }
}
