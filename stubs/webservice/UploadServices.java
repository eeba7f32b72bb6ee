/*
 * Stand-in, in stubs/, for the web service that the app uploads to: UploadServices.asmx at
 * WebServiceHandler's SERVICE_URL, a server that can't be had here. An HTTP server on a loopback
 * port answers UploadFile (SOAP 1.1) by decoding zipStream from base64 and saving it under fName
 * in the folder that it is given. Only a stored file gets "SOAP Action UploadFile Successful";
 * any request that it can't store gets a SOAP fault.
 *
 * Start: java -cp target/classes webservice.UploadServices PORT FOLDER
 * The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT (a proxied request carries the absolute URI; it is routed by its path).
 */
package webservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UploadServices {
	private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";

	private final HttpServer server;
	private final File folder;

	public UploadServices(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/WebService/UploadServices.asmx", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			if (action == null || !action.replace("\"", "").endsWith("UploadFile"))
				throw new IOException("Unknown SOAPAction: " + action);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			String fileName = parameter(request, "fName");
			byte[] zip = Base64.getMimeDecoder().decode(parameter(request, "zipStream"));
			Files.write(new File(folder, fileName).toPath(), zip);
			body = "<UploadFileResponse xmlns=\"http://tempuri.org/\"><UploadFileResult>"
					+ "SOAP Action UploadFile Successful</UploadFileResult></UploadFileResponse>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ e.toString().replace("&", "&amp;").replace("<", "&lt;")
					+ "</faultstring></soap:Fault>";
		}
		byte[] reply = (ENVELOPE_START + body + ENVELOPE_END).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String parameter(Document request, String name) throws IOException {
		Node node = request.getElementsByTagNameNS("*", name).item(0);
		if (node == null)
			throw new IOException("Missing parameter " + name);
		return node.getTextContent();
	}

	public static void main(String[] args) throws IOException {
		UploadServices service = new UploadServices(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("UploadServices stand-in on 127.0.0.1:" + service.getPort()
				+ ", saving uploads in " + new File(args[1]).getAbsolutePath());
	}
}
