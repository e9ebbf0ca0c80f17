/*
 * Stand-in for the ksoap2 library's org.ksoap2.SoapEnvelope, written for this app from its own
 * call sites (com.norvaro.utils.GetDataFromSVC). It is NOT the ksoap2 library: it only carries
 * the SOAP version constant the app passes to SoapSerializationEnvelope.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    /** SOAP 1.1 envelope namespace (the "soap:" prefix on the wire). */
    public static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The version the envelope was created with. */
    public final int version;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SoapEnvelope.VER11 (SOAP 1.1) is supported, got " + version);
        }
        this.version = version;
    }
}
