/*
 * Replacement for ksoap2's org.ksoap2.SoapEnvelope (not the library), written from the calls in
 * com.norvaro.utils.GetDataFromSVC: the request and the response of one SOAP 1.1 call.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The request sent and the response read back by HttpTransportSE. */
    public Object bodyOut, bodyIn;

    public SoapEnvelope(int version) {
    }
}
