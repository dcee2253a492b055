// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes bodyOut (a SoapObject) as the
// SOAP 1.1 body and reads the answer's body into SoapObjects, or a SoapFault. With dotNet, the
// request's elements are written in the operation's namespace, as .NET services expect.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            String ns = body.getNamespace() == null ? "" : body.getNamespace();
            writer.setPrefix(dotNet ? "" : "n0", ns);
            writer.startTag(ns, body.getName());
            writeProperties(writer, body, dotNet ? ns : "");
            writer.endTag(ns, body.getName());
        }
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    private void writeProperties(XmlSerializer writer, SoapObject object, String ns) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            writer.startTag(ns, name);
            if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value, ns);
            } else if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                writer.text(value.toString());
            }
            writer.endTag(ns, name);
        }
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        do {
            parser.nextTag();
            if (parser.getEventType() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
                skip(parser);
            }
        } while (parser.getEventType() != XmlPullParser.START_TAG || !"Body".equals(parser.getName()));
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapObject fault = (SoapObject) read(parser, true);
            bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
        } else {
            bodyIn = read(parser, true);
        }
    }

    private static String text(SoapObject fault, String name) {
        for (int i = 0; i < fault.getPropertyCount(); i++) {
            if (name.equals(fault.getPropertyName(i))) {
                return String.valueOf(fault.getProperty(i));
            }
        }
        return null;
    }

    /** Reads the element at the parser: a SoapObject, or its text when it has no children (none, an empty SoapObject; xsi:nil, null). */
    private static Object read(XmlPullParser parser, boolean complex) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                children = true;
                String name = parser.getName();
                object.addProperty(name, read(parser, false));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (children || complex) {
            return object;
        }
        if (nil) {
            return null;
        }
        return text.toString().trim().isEmpty() ? object : text.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
