/*
 * Stand-in, in stubs/: the base64 marshal of the kSOAP 2 client that WebServiceHandler uses,
 * which no registry serves. Registered on an envelope, it lets byte[] values be sent as base64.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
