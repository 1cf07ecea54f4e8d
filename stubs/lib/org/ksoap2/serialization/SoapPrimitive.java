/*
 * Stand-in for ksoap2's SoapPrimitive: a reply element that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String mValue;

    SoapPrimitive(String value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
