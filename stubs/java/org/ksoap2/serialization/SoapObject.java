/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapObject (not the library), written from the
 * calls in com.norvaro.utils.GetDataFromSVC: a method call with its named properties, in the order added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    public final String namespace, name;
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
