/*
 * Stand-in for the ksoap2 library's org.ksoap2.transport.HttpTransportSE, written for this app
 * from its own call sites (com.norvaro.utils.GetDataFromSVC). It is NOT the ksoap2 library.
 *
 * call() POSTs the envelope's SOAP 1.1 request to the URL over java.net.HttpURLConnection (so the
 * JVM's standard proxy settings apply), with
 *   Content-Type: text/xml; charset=utf-8
 *   SOAPAction: "<soapAction>"
 * using the timeout for both connect and read. A non-2xx status, an empty reply, a soap:Fault
 * (message = faultstring) or a reply not in the expected form raise an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /**
     * @param url     endpoint the request is POSTed to, used as given (query string included)
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();

        URLConnection c = new URL(url).openConnection();
        if (!(c instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP(S) URL: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) c;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setRequestProperty("Accept", "text/xml");
            conn.setFixedLengthStreamingMode(request.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(request);
                out.flush();
            } finally {
                out.close();
            }

            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                byte[] error = readAll(conn.getErrorStream());
                String fault = error.length == 0 ? null : SoapSerializationEnvelope.faultStringOf(error);
                if (fault != null) {
                    throw new IOException(fault);
                }
                String msg = conn.getResponseMessage();
                throw new IOException("HTTP " + status + (msg == null ? "" : " " + msg) + " from " + url);
            }

            byte[] reply = readAll(conn.getInputStream());
            if (reply.length == 0) {
                throw new IOException("Empty SOAP reply (HTTP " + status + ") from " + url);
            }
            envelope.parseResponseData(reply);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
