/*
 * Stand-in, in stubs/: the base64 marshal of the obfuscated SOAP client that WebServiceHandler
 * imports, which no registry serves. Registered on an envelope, it lets byte[] values be sent as
 * base64.
 */
package org.b.a;

public class h {
	public void a(l envelope) {
		envelope.base64 = true;
	}
}
