/*
 * Zips saved records into ABCAppOutbox and sends them to an UploadServices server listening on a
 * loopback port. startService points the JVM's HTTPS proxy and default socket factory at that
 * server. runService does the started WebServiceUpdateService work on the test thread. stopService
 * undoes both JVM-wide settings after each test. A failed upload keeps its zip in the outbox for a
 * later startUpload.
 */
package com.velsato.ABCInfra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Messenger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import webservice.UploadServices;

/** Saved records are zipped into the outbox and uploaded to the web service's stand-in. */
public class UploadTest extends AppTest {
	/**
	 * Captured when the class loads so the platform factory can be put back after a test replaces
	 * it.
	 */
	private static final SSLSocketFactory PLATFORM_SOCKETS = HttpsURLConnection.getDefaultSSLSocketFactory();
	private UploadServices service;
	private File uploads;

	@After
	public void stopService() {
		// Only tests that upload start a server; the others leave this null.
		if (service != null)
			service.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(PLATFORM_SOCKETS);
	}

	@Test
	public void savedDataIsZippedIntoTheOutbox() throws Exception {
		// launch creates the app's folders and its user database before the files are placed.
		launch();
		write("ABCApp/consolidated.csv", "row");
		write("ABCApp/Incoming/Dec182026101010/Document.jpg", "jpeg");
		write("ABCApp/data.xml", "data");
		// The Uploaded folder is kept out of the zip, yet it is removed along with the rest, as
		// the listing below shows.
		write("ABCApp/Uploaded/old.zip", "old");
		// onTransactionSaved comes before startUpload(true), and true means an upload was started.
		app().onTransactionSaved();
		assertTrue(app().startUpload(true));

		File[] zips = card("ABCAppOutbox").listFiles();
		assertEquals(1, zips.length);
		// The zip is named by a three-letter month followed by twelve digits.
		assertTrue(zips[0].getName(), zips[0].getName().matches("[A-Z][a-z]{2}\\d{12}\\.zip"));
		List<String> entries = entries(zips[0]);
		assertTrue(entries.toString(), entries.containsAll(Arrays.asList("ABCApp/consolidated.csv",
				"ABCApp/Incoming/Dec182026101010/Document.jpg", "ABCApp/ABCLog.txt")));
		for (String entry : entries)
			assertFalse(entry, entry.matches(".*(database\\.sqlite|data\\.xml|Uploaded.*)"));
		// What the zip leaves out of ABCApp stays there, but for the Uploaded folder
		List<String> left = Arrays.asList(card("ABCApp").list());
		Collections.sort(left);
		// After zipping, only data.xml and database.sqlite remain in ABCApp.
		assertEquals(Arrays.asList("data.xml", "database.sqlite"), left);
		// The upload service is handed a Messenger to reply through.
		assertTrue(shadowOf(app()).getNextStartedService().getExtras().get("MESSENGER") instanceof Messenger);

		write("ABCApp/consolidated.csv", "next row");
		// A second passes, so the new zip's name differs from the first and both stay in the
		// outbox.
		Thread.sleep(1000);
		// retryUpload zips the new row but is expected to return 0 here.
		assertEquals(0, app().retryUpload());
		assertEquals(2, card("ABCAppOutbox").list().length);
	}

	@Test
	public void zipIsUploadedWholeAndLeavesTheOutbox() throws Exception {
		startService(Files.createTempDirectory("uploads").toFile());
		launch();
		write("ABCApp/consolidated.csv", "row");
		app().onTransactionSaved();
		app().startUpload(true);
		File zip = card("ABCAppOutbox").listFiles()[0];
		// The bytes are captured before the upload so that the server's copy can be compared
		// whole.
		byte[] sent = Files.readAllBytes(zip.toPath());

		runService();
		assertEquals("The files are Successfully uploaded to the Server", toast());
		assertArrayEquals(sent, Files.readAllBytes(new File(uploads, zip.getName()).toPath()));
		assertEquals(0, card("ABCAppOutbox").list().length);
		assertTrue(UsersTest.read(card("ABCApp/ABCLog.txt"))
				.contains("The zip files are successfully uploaded to the server"));
	}

	@Test
	public void aFailedUploadKeepsTheZipForTheNextStart() throws Exception {
		// The server writes into a folder that does not exist, so the upload fails.
		startService(new File(Files.createTempDirectory("uploads").toFile(), "missing"));
		launch();
		write("ABCApp/consolidated.csv", "row");
		app().onTransactionSaved();
		app().startUpload(true);
		runService();
		assertEquals("The files are NOT Successfully uploaded to the Server", toast());
		assertEquals(1, card("ABCAppOutbox").list().length);

		// With no server listening, the retry fails too and keeps the zip.
		service.stop();
		assertTrue(app().startUpload(true));
		runService();
		assertEquals(1, card("ABCAppOutbox").list().length);
		assertTrue(UsersTest.read(card("ABCApp/ABCLog.txt"))
				.contains("The zip files are NOT successfully uploaded to the server"));

		// A new server gets a new port and startService points the proxy at it, so the kept zip
		// now arrives.
		startService(Files.createTempDirectory("uploads").toFile());
		assertTrue(app().startUpload(true));
		runService();
		assertEquals("The files are Successfully uploaded to the Server", toast());
		assertEquals(1, uploads.list().length);
	}

	@Test
	public void aFileThatCannotBeReadKeepsTheDataOutOfTheZip() throws Exception {
		launch();
		write("ABCApp/Incoming/Dec182026101010/Document.jpg", "jpeg");
		// A link to a missing file makes one entry unreadable, so createZip returns false and
		// leaves the readable photo in place.
		Files.createSymbolicLink(card("ABCApp/Incoming/Dec182026101010/Quantity.jpg").toPath(),
				card("ABCAppTemp/gone.jpg").toPath());
		assertFalse(app().createZip(true));
		assertTrue(card("ABCApp/Incoming/Dec182026101010/Document.jpg").exists());
	}

	@Test
	public void anOutboxFileThatCannotBeReadIsNotSent() throws Exception {
		startService(Files.createTempDirectory("uploads").toFile());
		launch();
		// A dangling link in the outbox is still listed, so startUpload starts the service, but
		// nothing reaches the server.
		Files.createSymbolicLink(card("ABCAppOutbox/Dec182026101010.zip").toPath(),
				card("ABCAppTemp/gone.zip").toPath());
		assertTrue(app().startUpload(true));
		runService();
		assertEquals("The files are NOT Successfully uploaded to the Server", toast());
		assertEquals(0, uploads.list().length);
	}

	@Test
	public void anEmptyOutboxStartsNothing() throws Exception {
		launch();
		// With nothing in the outbox, no service is started.
		assertFalse(app().startUpload(true));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/** The stand-in on a loopback port, reached through the JVM's proxy settings, its certificate trusted. */
	private void startService(File folder) throws Exception {
		uploads = folder;
		// Port 0 lets the server pick a free port, which getPort reads back.
		service = new UploadServices(0, folder);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(service.getPort()));
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls gives an empty store, which then trusts only the server's
		// certificate.
		trusted.load(null, null);
		trusted.setCertificateEntry("service", service.getCertificate());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Replaces the JVM-wide default, which stopService restores.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** Android starts the service that startUpload asked for; its reply is handled on the main thread. */
	private static void runService() throws Exception {
		Intent started = shadowOf(app()).getNextStartedService();
		// onHandleIntent is called directly, so the upload finishes on the test thread before idle
		// runs.
		Robolectric.buildService(WebServiceUpdateService.class, started).create().get().onHandleIntent(started);
		idle();
	}

	private static void write(String path, String text) throws Exception {
		File file = card(path);
		file.getParentFile().mkdirs();
		// Parent folders are made first, since a test may write into folders the app has not
		// created.
		Files.write(file.toPath(), text.getBytes());
	}

	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
				names.add(entry.getName());
		}
		// Sorted so that checks do not depend on the zip's entry order.
		Collections.sort(names);
		return names;
	}
}
