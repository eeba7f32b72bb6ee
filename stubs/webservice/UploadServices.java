/*
 * Stand-in, in stubs/, for the web service that the app uploads to: UploadServices.asmx at
 * WebServiceHandler's SERVICE_URL, a server that can't be had here. An HTTPS server on loopback
 * answers UploadFile (SOAP 1.1) by decoding zipStream from base64 and saving it under fName in
 * the folder that it is given. Only a stored file gets "SOAP Action UploadFile Successful"; any
 * request that it can't store gets a SOAP fault. Its certificate, made by the JDK's keytool when
 * it starts, names the service's host.
 *
 * Start: java -cp target/classes webservice.UploadServices PORT FOLDER
 * The port is a proxy that tunnels every CONNECT to the service, so the app reaches it through
 * the JVM's proxy settings: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT, with the
 * certificate trusted.
 */
package webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class UploadServices {
	/** The host in WebServiceHandler's SERVICE_URL, which the certificate names. */
	static final String HOST = "uploads.example";
	private static final String STORE_PASSWORD = "UploadServices";
	private static final String ENVELOPE_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";
	private static KeyStore keys;

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final File folder;

	public UploadServices(int port, File folder) throws Exception {
		this.folder = folder;
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore(), STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/WebService/UploadServices.asmx", this::handle);
		server.start();
		proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		start(this::acceptTunnels);
	}

	/** The proxy's port. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public X509Certificate getCertificate() throws Exception {
		return (X509Certificate) keyStore().getCertificate("service");
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
		}
	}

	/** A key and a self-signed certificate for HOST, made once by keytool. */
	private static synchronized KeyStore keyStore() throws Exception {
		if (keys == null) {
			File file = new File(Files.createTempDirectory("UploadServices").toFile(), "service.p12");
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", STORE_PASSWORD).redirectErrorStream(true).start();
			String output = new String(keytool.getInputStream().readAllBytes());
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed: " + output);
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, STORE_PASSWORD.toCharArray());
			}
			keys = store;
		}
		return keys;
	}

	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				start(() -> tunnel(client));
			} catch (IOException e) {
			}
		}
	}

	/** Answers a CONNECT, then carries the bytes between the client and the service both ways. */
	private void tunnel(Socket client) {
		try (Socket service = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0)
					return;
				head.append((char) c);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				return;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			start(() -> copy(service, client));
			copy(client, service);
		} catch (IOException e) {
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private static void start(Runnable work) {
		Thread thread = new Thread(work, "UploadServices");
		thread.setDaemon(true);
		thread.start();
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

	/** Starts the service; writes its certificate as PEM, for a client to trust, and names the file. */
	public static void main(String[] args) throws Exception {
		UploadServices service = new UploadServices(Integer.parseInt(args[0]), new File(args[1]));
		File pem = File.createTempFile("UploadServices", ".pem");
		Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(service.getCertificate().getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
		System.out.println("UploadServices stand-in for https://" + HOST + ", a CONNECT proxy on 127.0.0.1:"
				+ service.getPort() + ", saving uploads in " + new File(args[1]).getAbsolutePath()
				+ "; its certificate: " + pem.getAbsolutePath());
	}
}
