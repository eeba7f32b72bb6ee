/*
 * Prepares the app's folders on external storage, its file logs and device details at startup, and
 * packs the working folder into timestamped zip archives for a background upload service. onCreate
 * creates the folders and two FileLogger files inside ABCApp, then reads the device id and version
 * name and tries to set the camera picture size. createZip walks ABCApp through zipDirectory and
 * addFilesToZip and, after a good zip, empties it with clearDirectory. retryCount counts saves and
 * failed attempts not yet zipped, and zipCount counts waiting archives. startUpload reads both to
 * decide whether to zip first and whether to start WebServiceUpdateService with a Messenger on
 * messageHandler.
 */
package com.velsato.ABCInfra;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ABCInfraApplication extends Application {
	private File externalDir;
	private File appDir;
	private int sequence;
	private File tempDir;
	private File outboxDir;
	private File outboxOldDir;
	private File configFile;
	private String deviceId;
	private String versionName;
	
	/**
	 * Null until onCreate creates it, so the logging calls in the methods below rely on onCreate
	 * having run.
	 */
	FileLogger log;
	private FileLogger uploadLog;
	private StringBuilder logBuffer;
	private StringBuilder uploadBuffer;

	private boolean busy;

	private FormValues currentUser;
	private String zipPassword;
	private File lastZipFile;

	/**
	 * zipPending is set false on each good zip. retryCount counts saved transactions and retries
	 * still waiting to be zipped. zipCount is the number of archives taken to be waiting in the
	 * outbox, recounted from the folder whenever it is zero.
	 */
	boolean zipPending;
	int retryCount;
	int zipCount;
	
	final String storageState = Environment.getExternalStorageState();

	private Handler messageHandler = new UploadResultHandler(this);

	ArrayList uploadQueue;
	
	public ABCInfraApplication() {
		sequence = 1;
		log = null;
		uploadLog = null;
		busy = false;
	}

	/**
	 * Empties a folder recursively and keeps the folder itself. A subfolder still holding one of
	 * the kept files is not empty, so its delete quietly fails and it stays. Unlike addFilesToZip,
	 * it also descends into and deletes Uploaded folders.
	 */
	private void clearDirectory(File targetLocation) {
		File[] filesList = targetLocation.listFiles();
		for (File f : filesList) {
			if (f.isDirectory()) {
				clearDirectory(f);
				f.delete();
			} else {
				// addFilesToZip leaves these two out of the zip, so they stay
				if (!f.getName().equalsIgnoreCase("database.sqlite")
						&& !f.getName().equalsIgnoreCase("data.xml"))
					f.delete();
			}
		}

	}

	/**
	 * Writes each file under targetLocation into zos, recursing into subfolders but skipping any
	 * folder named Uploaded, case ignored. commonPath stays the top folder through every recursive
	 * call, so entry names are cut from the same root. Returns false on the first exception (after
	 * logging and toasting it) or when a subfolder call fails, leaving the stream partly written.
	 */
	private boolean addFilesToZip(File targetLocation, File commonPath,
			ZipOutputStream zos) {
		File[] filesList = targetLocation.listFiles();
		byte[] buffer = new byte[8192];
		try {
			for (File f : filesList) {
				if (f.isDirectory()) {
					if (f.getName().equalsIgnoreCase("Uploaded")) {
						// Don't add the files to the zip
					} else if (!addFilesToZip(f, commonPath, zos)) {
						return false;
					}
				} else {
					if (f.getName().equalsIgnoreCase("database.sqlite")) {
						continue;
					}
					if (f.getName().equalsIgnoreCase("data.xml")) {
						continue;
					}

					log.logTagged(
							"ABCInfraApplication",
							"Archving the file " + f.getName()
									+ " with path: " + f.getPath());
					FileInputStream in = new FileInputStream(f);
					// For commonPath /sdcard/ABCApp (14 characters) and file
					// /sdcard/ABCApp/a/b.jpg, the entry name is cut from 14 - 6 = 8, giving
					// ABCApp/a/b.jpg. This holds only while the top folder's name is six
					// characters long.
					try {
						// Entry names keep the "ABCApp" folder as their root
						ZipEntry ze = new ZipEntry(
								f.getPath().substring(commonPath.getPath().length() - "ABCApp".length()));
						zos.putNextEntry(ze);
						int len;
						while ((len = in.read(buffer)) > -1) {
							zos.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			log.logTagged(
					"ABCInfraApplication",
					"Exception trying to create a ZIP file. Exception: "
							+ e.toString());
			Toast.makeText(getApplicationContext(),
					"Exception trying to create a ZIP file. Exception: "
							+ e.toString(), Toast.LENGTH_LONG).show();
			return false;

		}
		return true;
	}

	// Uses the first supported picture size that is 1600 pixels wide
	private boolean setCameraResolution() {
		boolean ret = false;

		int neededWidth = 1600;
		int maxWidth = 1500;
		int maxHeight = 768;

		Camera camera = Camera.open();
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			Iterator<Camera.Size> supportedSizes = params.getSupportedPictureSizes().iterator();
			while (supportedSizes.hasNext()) {
				Camera.Size size = supportedSizes.next();
				if (size.width == neededWidth) {
					maxWidth = size.width;
					maxHeight = size.height;
					ret = true;
					break;
				}
			}
			if (ret) {
				params.setPictureSize(maxWidth, maxHeight);
				camera.setParameters(params);
			}
			// Released at once, so the camera app can open the camera
			camera.release();
		} else {
			log.logTagged("ABCInfraApplication",
					"Back Facing camera is not supported. Exiting the application.");
			ret = false;
		}
		return ret;
	}

	/**
	 * Counts one more attempt, then zips and empties ABCApp. Only a good zip resets the counter
	 * and starts the upload, so the caller gets 0 after success and the growing attempt count
	 * after each failure. Because retryCount is already 0 by then, startUpload does not zip again.
	 */
	public int retryUpload() {
		retryCount++;
		if (createZip(true)) {
			zipCount ++;
			zipPending = false;
			retryCount = 0;
			startUpload(true);
		}
		return retryCount;
	}

	public void setCurrentUser(FormValues currentUser) {
		this.currentUser = currentUser;
	}

	
	public boolean zipDirectory(File targetLocation, File zipFile)
			throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		boolean status = addFilesToZip(targetLocation, targetLocation, zos);
		zos.close();
		return status;
	}

	/**
	 * Returns false only when no archive is known or found in the outbox. Otherwise it starts the
	 * upload service and returns true without waiting for its result.
	 */
	public boolean startUpload(boolean addZip) {
		boolean status = true;

		// Pending saves are zipped first. A failed zip leaves both counters as they were, and the
		// upload still starts if older archives are counted.
		if (retryCount > 0) {
			if (createZip(true)) {
				zipCount ++;
				zipPending = false;
				retryCount = 0;
			}
		}
		
		// Counts every entry in the outbox folder, not only zip files. If the folder can't be
		// listed, the exception is logged and zipCount stays 0, so no upload starts.
		if(0 == zipCount) {
			try {
				File outboxDir = Environment .getExternalStoragePublicDirectory("ABCAppOutbox");
				zipCount = outboxDir.listFiles().length;
				
			} catch (Exception e) {
				log.logTagged("ABCInfraApplication","Exception occured while Checking for ZIP files on the device. Exception is: "+ e.toString());
			}
		}
		
		if(zipCount>0) {
			Intent intent = new Intent(getApplicationContext(),
					WebServiceUpdateService.class);
			intent.putExtra("MESSENGER", new Messenger(messageHandler));
			startService(intent);
		} else {
			status = false;
		}
		
		return status;
	}

	void ensureExternalDir() {
		if (externalDir == null) {
			externalDir = Environment.getExternalStorageDirectory();
		}
	}

	/**
	 * Zips the public ABCApp folder into a new archive in the public ABCAppOutbox folder, creating
	 * that folder first if needed. Any exception is logged and toasted and gives false. zipCount
	 * is left alone, so callers count the new archive themselves.
	 */
	public boolean createZip(boolean clearSource) {
		boolean status = false;		
		try {
			File outboxDir = Environment.getExternalStoragePublicDirectory("ABCAppOutbox");
			File appDir = Environment.getExternalStoragePublicDirectory("ABCApp");
			try {
				if (!outboxDir.exists())
					outboxDir.mkdirs();
			} catch (Exception e) {
				log.logTagged(
						"ABCInfraApplication",
						"Error in creating the external directory, ABCAppOutbox. Exception: "
								+ e.toString());
			}
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("MMMddyyyyHHmmss");
			String zipFileName = formatter.format(now.getTime())+".zip";		
			
			File zipFile = new File(outboxDir, zipFileName);				
			status = zipDirectory(appDir, zipFile);
			
			if(status) {
				if(clearSource) {
					clearDirectory(appDir);
				}
				
			}
			
		} catch (Exception e) {
			log.logTagged("ABCInfraApplication","Exception occured while creating teh Zip file. Exception is: "+ e.toString());
			Toast.makeText(getApplicationContext(),"Exception occured while creating teh Zip file. Exception is: "+ e.toString(), Toast.LENGTH_LONG).show();
		}		
		return status;
	}

	public File getExternalDir() {
		return externalDir;
	}

	public FileLogger getLog() {
		return log;
	}

	public File getAppDir() {
		return appDir;
	}

	public String getTelephonyDeviceId() {
		return deviceId;
	}

	public String getVersionName() {
		return versionName;
	}

	// PhotoManager keeps its PhotoUtil folder in the app's temp folder
	public File getTempDir() {
		return tempDir;
	}

	// A saved transaction waits in ABCApp until the next startUpload zips it
	public void onTransactionSaved() {
		retryCount++;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ensureExternalDir();

		appDir = new File(externalDir, "ABCApp");
		if (!appDir.exists())
			try {
				appDir.mkdirs();
			} catch (Exception e) {
				Log.d("ABCInfraApplication",
						"Error in creating the external directory, ABCApp. Exception: "
								+ e.toString());
			}
		// The loggers are made after appDir because both log files live in it, and before the
		// other folders so that errors creating those can be logged.
		if (log == null)
			log = new FileLogger("ABC Gate Application", new File(appDir,
					"ABCLog.txt"));
		if (uploadLog == null)
			uploadLog = new FileLogger("ABC Gate Application", new File(appDir,
					"ABCUploadLog.txt"));

		outboxDir = new File(externalDir, "ABCAppOutbox");
		if (!outboxDir.exists())
			try {
				outboxDir.mkdirs();
			} catch (Exception e) {
				log.logTagged(
						"ABCInfraApplication",
						"Error in creating the external directory, ABCAppOutbox. Exception: "
								+ e.toString());
			}

		outboxOldDir = new File(externalDir, "ABCAppOutboxOld");
		if (!outboxOldDir.exists())
			try {
				outboxOldDir.mkdirs();
			} catch (Exception e) {
				log.logTagged(
						"ABCInfraApplication",
						"Error in creating the external directory, ABCAppOutboxOld. Exception: "
								+ e.toString());
			}

		tempDir = new File(externalDir, "ABCAppTemp");
		if (!tempDir.exists())
			try {
				tempDir.mkdirs();
			} catch (Exception e) {
				log.logTagged(
						"ABCInfraApplication",
						"Error in creating the external directory, ABCTmpOutbox. Exception: "
								+ e.toString());
			}

		configFile = new File(appDir, "Default_ABCConfig.xml");

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmpDeviceId = telephonyManager.getDeviceId();

		// A null or empty id from the telephony service leaves deviceId null.
		if (tmpDeviceId != null && !tmpDeviceId.isEmpty()) {
			deviceId = tmpDeviceId;
		}

		versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.logTagged("ABCInfraApplication", e.getMessage());
		}

		if (!setCameraResolution()) {
			log.logTagged(
					"ABCInfraApplication",
					"Could not set the correct Camera Resolution. Exit the application?");
		}

		zipPassword = "4ABCInfra!@#";
		lastZipFile = null;
		busy = false;

		logBuffer = new StringBuilder();
		uploadBuffer = new StringBuilder();
		retryCount = 0;
		zipPending = false;
		zipCount = 0;
		
		uploadQueue = new ArrayList();
		
	}
}
