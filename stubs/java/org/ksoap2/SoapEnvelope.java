// Stand-in for ksoap2-android's SoapEnvelope (ksoap2 is not served by Maven Central): a SOAP 1.1
// envelope's outgoing and incoming body.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** The body received: the answer's first body element, or a SoapFault. */
    public Object bodyIn;

    /** The body to send. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public abstract void write(XmlSerializer writer) throws IOException;

    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
