/*
 * Stand-in for the ksoap2 library's org.ksoap2.serialization.SoapSerializationEnvelope, written
 * for this app from its own call sites (com.norvaro.utils.GetDataFromSVC). It is NOT the ksoap2
 * library. It writes the outgoing SOAP 1.1 request for the SoapObject it is given and reads the
 * reply with the JDK's namespace-aware DOM parser.
 *
 * Request body (UTF-8, properties in adding order, values XML-escaped, null sent as empty element):
 *   <?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
 *   <soap:Body><METHOD xmlns="NAMESPACE"><Prop1>value</Prop1>...</METHOD></soap:Body></soap:Envelope>
 *   (one line on the wire)
 *
 * Reply: the text of the first element child of the first element child of soap:Body, i.e.
 *   <METHODResponse><METHODResult>text</METHODResult></METHODResponse> gives "text".
 * A soap:Fault there is reported as an IOException whose message is the faultstring.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Kept for the callers; this stand-in always writes the .NET-style (default namespace) form. */
    public boolean dotNet;

    private SoapObject request;
    private SoapPrimitive response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.request = soapObject;
        this.response = null;
    }

    /**
     * The result of the last successful call.
     *
     * @throws IOException if no call has completed successfully on this envelope
     */
    public Object getResponse() throws IOException {
        if (response == null) {
            throw new IOException("No SOAP response has been received");
        }
        return response;
    }

    // ---- used by org.ksoap2.transport.HttpTransportSE ----

    /** The request document as UTF-8 bytes. */
    public byte[] createRequestData() {
        if (request == null) {
            throw new IllegalStateException("setOutputSoapObject was not called");
        }
        StringBuilder sb = new StringBuilder(256);
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\">");
        sb.append("<soap:Body>");
        sb.append('<').append(request.name).append(" xmlns=\"");
        escape(request.namespace, sb);
        sb.append("\">");
        for (int i = 0; i < request.propertyNames.size(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                escape(value.toString(), sb);
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(request.name).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Parses a reply document and keeps its result for {@link #getResponse()}.
     *
     * @throws IOException for a SOAP fault (message = faultstring) or a reply that is not the
     *                     expected SOAP 1.1 form
     */
    public void parseResponseData(byte[] data) throws IOException {
        response = null;
        Element body = findBody(parse(data));
        Element first = firstChildElement(body);
        if (first == null) {
            throw new IOException("SOAP reply has an empty soap:Body");
        }
        if (isFault(first)) {
            throw new IOException(faultString(first));
        }
        Element result = firstChildElement(first);
        if (result == null) {
            throw new IOException("SOAP reply <" + first.getLocalName() + "> has no result element");
        }
        response = new SoapPrimitive(result.getTextContent());
    }

    /**
     * If data is a SOAP 1.1 fault document, returns its faultstring; otherwise null. Used for
     * replies that came with a non-2xx HTTP status.
     */
    public static String faultStringOf(byte[] data) {
        try {
            Element first = firstChildElement(findBody(parse(data)));
            if (first != null && isFault(first)) {
                return faultString(first);
            }
        } catch (IOException ignored) {
            // not a SOAP document
        }
        return null;
    }

    // ---- helpers ----

    private static Document parse(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException("SOAP reply has no body");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // A SOAP reply never needs a DTD; refuse one where the parser supports the switch.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // feature not known to this platform's parser
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(QUIET); // report through the exception only, not stderr
            return builder.parse(new ByteArrayInputStream(data));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("SOAP reply is not well-formed XML: " + e.getMessage(), e);
        }
    }

    private static final ErrorHandler QUIET = new ErrorHandler() {
        @Override public void warning(SAXParseException e) { }
        @Override public void error(SAXParseException e) throws SAXException { throw e; }
        @Override public void fatalError(SAXParseException e) throws SAXException { throw e; }
    };

    private static Element findBody(Document doc) throws IOException {
        Element envelope = doc.getDocumentElement();
        if (envelope == null || !ENV_NS.equals(envelope.getNamespaceURI())
                || !"Envelope".equals(envelope.getLocalName())) {
            throw new IOException("SOAP reply is not a SOAP 1.1 soap:Envelope");
        }
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && ENV_NS.equals(n.getNamespaceURI())
                    && "Body".equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        throw new IOException("SOAP reply has no soap:Body");
    }

    private static boolean isFault(Element e) {
        return ENV_NS.equals(e.getNamespaceURI()) && "Fault".equals(e.getLocalName());
    }

    private static String faultString(Element fault) {
        String code = null;
        String text = null;
        for (Node n = fault.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            String local = n.getLocalName();
            if ("faultstring".equals(local)) text = n.getTextContent();
            else if ("faultcode".equals(local)) code = n.getTextContent();
        }
        if (text != null && !text.trim().isEmpty()) return text.trim();
        return code != null && !code.trim().isEmpty() ? "SOAP fault " + code.trim() : "SOAP fault";
    }

    private static Element firstChildElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    /** XML-escapes text for element content or a double-quoted attribute. */
    private static void escape(String s, StringBuilder out) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\r': out.append("&#13;"); break; // keep CR; a parser would otherwise normalise it away
                default: out.append(c);
            }
        }
    }
}
