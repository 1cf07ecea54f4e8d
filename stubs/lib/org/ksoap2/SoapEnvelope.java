/*
 * Stand-in for ksoap2's SoapEnvelope: the request (bodyOut) and the reply (bodyIn) of one SOAP
 * call; the transport writes the request with write and reads the reply with parse. VER10 and
 * VER11 both give the SOAP 1.1 envelope (namespace http://schemas.xmlsoap.org/soap/envelope/).
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    /** Writes the whole request envelope, UTF-8. */
    public abstract void write(OutputStream out) throws IOException;

    /** Reads the reply envelope and sets bodyIn. */
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
