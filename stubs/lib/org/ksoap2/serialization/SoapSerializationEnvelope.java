/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SoapObject set with
 * setOutputSoapObject as the Body of a SOAP 1.1 envelope (its properties as child elements, their
 * values as text; with dotNet the children are in the method's namespace, as .NET services read
 * them), and reads a reply: bodyIn is the Body's first element as a SoapObject whose properties
 * are its child elements (SoapObject when they have children, else SoapPrimitive). getResponse is
 * bodyIn's first property.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;

    /**
     * The version is ignored, and the envelope is always SOAP 1.1; ksoap2 uses the SOAP 1.2
     * namespace when given VER12.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Only the first property comes back; ksoap2 returns a Vector of all of them when the body has
     * several, and throws a SoapFault for a fault body.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        return body.getProperty(0);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Body>");
        String method = request.getName();
        String childPrefix = "";
        if (dotNet) {
            xml.append('<').append(method).append(" xmlns=\"");
        } else {
            method = "n0:" + method;
            childPrefix = "n0:";
            xml.append('<').append(method).append(" xmlns:n0=\"");
        }
        escape(xml, request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\"/>");
            } else {
                // Values go out as plain text with no i:type attribute, which ksoap2 adds unless
                // implicitTypes is set.
                xml.append('<').append(name).append('>');
                escape(xml, value.toString()).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(method).append("></v:Body></v:Envelope>");
        out.write(xml.toString().getBytes("UTF-8"));
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        bodyIn = null;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && ENV.equals(parser.getNamespace())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    bodyIn = readElement(parser, true);
                }
                return;
            }
        }
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        SoapObject object = asObject
                ? new SoapObject(parser.getNamespace(), parser.getName()) : null;
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String child = parser.getName();
                object.addProperty(child, readElement(parser, false));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        return new SoapPrimitive(text.toString());
    }

    private static StringBuilder escape(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb;
    }
}
