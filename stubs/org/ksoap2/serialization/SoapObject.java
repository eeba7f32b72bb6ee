/*
 * Stand-in, in stubs/: the SOAP object of the kSOAP 2 client that WebServiceHandler uses, which
 * no registry serves. An element in a namespace, with named properties in order:
 * the request that is sent, or the response element that comes back.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The value of the property at index. */
	public Object getProperty(int index) {
		return values.get(index);
	}
}
