/*
 * Stand-in for ksoap2's HttpResponseException: the SOAP server answered with an HTTP status
 * other than 200.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    /**
     * No getStatusCode here, unlike ksoap2; the status is only in the message.
     */
    public HttpResponseException(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
    }
}
