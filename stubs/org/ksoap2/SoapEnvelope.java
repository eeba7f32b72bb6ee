/*
 * Stand-in, in stubs/: the SOAP envelope of the kSOAP 2 client that WebServiceHandler uses, which
 * no registry serves. It names the SOAP version and holds the response body.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;

	/** The parsed response body; null until a response is read. */
	public Object bodyIn;
}
