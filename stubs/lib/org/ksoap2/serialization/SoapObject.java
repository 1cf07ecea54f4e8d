/*
 * Stand-in for ksoap2's SoapObject: an element with a namespace, a name and ordered named
 * properties (request parameters, or the child elements of a reply). toString gives
 * "Name{key=value; key=value; }", the text the app searches for the values it needs.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String mNamespace;
    private final String mName;
    private final List<String> mKeys = new ArrayList<String>();
    private final List<Object> mValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mKeys.add(name);
        mValues.add(value);
        return this;
    }

    String getNamespace() {
        return mNamespace;
    }

    String getName() {
        return mName;
    }

    int getPropertyCount() {
        return mKeys.size();
    }

    String getPropertyName(int index) {
        return mKeys.get(index);
    }

    Object getProperty(int index) {
        return mValues.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mName).append('{');
        for (int i = 0; i < mKeys.size(); i++) {
            sb.append(mKeys.get(i)).append('=').append(mValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
