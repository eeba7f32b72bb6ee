/*
 * Stand-in, in stubs/: the SOAP 1.1 serialization envelope of the kSOAP 2 client that
 * WebServiceHandler uses, which no registry serves. It writes the body that is sent and parses
 * the body that comes back.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET style, which WebServiceHandler sets; the body is always written so. */
	public boolean dotNet;

	boolean base64;
	private Object body;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	/** Sets the body to send. */
	public void setOutputSoapObject(Object body) {
		this.body = body;
	}

	public String write() throws IOException {
		SoapObject request = (SoapObject) body;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			String text;
			if (value instanceof byte[]) {
				if (!base64)
					throw new IOException("No marshal for byte[]: register one first");
				text = Base64.getEncoder().encodeToString((byte[]) value);
			} else {
				text = escape(String.valueOf(value));
			}
			String name = request.names.get(i);
			xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
		}
		return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Parses a response; a SOAP fault is thrown as an IOException. */
	public void read(InputStream in) throws IOException {
		Element response;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node soapBody = factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(ENV, "Body").item(0);
			response = firstElement(soapBody.getFirstChild());
		} catch (Exception e) {
			throw new IOException("Not a SOAP response: " + e, e);
		}
		if ("Fault".equals(response.getLocalName()))
			throw new IOException("SOAP fault: " + response.getTextContent().trim());
		SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
		for (Element e = firstElement(response.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
			result.addProperty(e.getLocalName(), e.getTextContent());
		bodyIn = result;
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element))
			node = node.getNextSibling();
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
