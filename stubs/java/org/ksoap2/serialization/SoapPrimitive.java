/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapPrimitive (not the library), written from the
 * calls in com.norvaro.utils.GetDataFromSVC: the text of a response's result element.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
