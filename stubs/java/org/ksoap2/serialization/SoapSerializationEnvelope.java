/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (not the library),
 * written from the calls in com.norvaro.utils.GetDataFromSVC.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The server is a .NET service; requests are always written in its form (default namespace). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
