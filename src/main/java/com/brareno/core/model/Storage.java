/*
 * Immutable wrapper around one string payload, set once in the constructor and possibly null.
 */
package com.brareno.core.model;

public class Storage {

    public final String data;

    public Storage(String strData) {
        data = strData;
    }

    @Override
    public String toString() {
        return "Storage [data=" + data + "]";
    }

}
