/*
 * Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapPrimitive, written for this app
 * from its own call sites (com.norvaro.utils.GetDataFromSVC). It is NOT the ksoap2 library: it
 * holds the text of the result element of a SOAP response; toString() gives that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value == null ? "" : value;
    }

    /** The text of the result element ("" for an empty element). */
    @Override
    public String toString() {
        return value;
    }
}
