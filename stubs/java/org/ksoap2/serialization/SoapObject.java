/*
 * Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapObject, written for this app
 * from its own call sites (com.norvaro.utils.GetDataFromSVC). It is NOT the ksoap2 library: it is
 * a method call (namespace + name) with named properties kept in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("SOAP method name is required");
        }
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    /** Adds a parameter; it is sent as a child element of the method element, in adding order. */
    public SoapObject addProperty(String name, Object value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("property name is required");
        }
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** Readable form for logs, e.g. {@code ED{Ob=...; Qe=...; }} (values are shown as given). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
