/*
 * Uploads files to a SOAP web service with ksoap2. convertToBytes reads a whole file into memory.
 * uploadFile sends those bytes and the file name as an UploadFile request and checks the reply.
 * uploadPendingFiles runs that over each regular file in the public outbox directory and deletes
 * every file that uploaded. Failures are logged and returned as false rather than thrown.
 */
package com.velsato.ABCInfra;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHandler extends Handler {

	/**
	 * The namespace, SOAP action and method name must match what the service declares, or the call
	 * is rejected.
	 */
	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Endpoint the HTTP transport posts each request to.
	 */
	private static String SERVICE_URL = "https://uploads.example/WebService/UploadServices.asmx";
	
	private static String SOAP_ACTION = "http://tempuri.org/UploadFile";
	
	private static String METHOD_NAME = "UploadFile";
	
	private Context context = null;
	
	public WebServiceHandler(Context context){
		this.context = context;
	}

	/**
	 * Reads in 1024-byte chunks and then reuses buffer for the full contents. An empty file yields
	 * a zero-length array, which is still sent; null means the file could not be read.
	 */
	private byte[] convertToBytes(File file){
		byte[] buffer = new byte[1024];
		try{
			Log.d("WebServiceHandler", "Converting the zip file to byte array: " + file.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int current = 0;
			while((current = bis.read(buffer,0,buffer.length)) != -1){
				baos.write(buffer,0,current);
			}
			bis.close();
			baos.flush();
			buffer = baos.toByteArray();
			baos.close();
		}catch(FileNotFoundException e){
			Log.d("WebServiceHandler", "FileNotFoundException: Converting the zip file to byte array: " + e.toString());
			e.printStackTrace();
			return null;
		}catch(IOException e){
			Log.d("WebServiceHandler", "IOException: Converting the zip file to byte array: " + e.toString());
			e.printStackTrace();
			return null;
		}
		
		Log.d("WebServiceHandler", "The buffer length is: " + buffer.length);
		
		return buffer;
	}
	
	public boolean uploadFile(File file){
		
		boolean isSuccess = false;
		
		Log.d("WebServiceHandler", "The zip directory path is: " + file.getAbsolutePath());
		
		byte[] buffer = convertToBytes(file);
		// A file that could not be read is not sent
		if(buffer == null)
			return isSuccess;
		
		Log.d("WebServiceHandler", "The length of buffer to send to web service is: " + buffer.length);
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		request.addProperty("zipStream", buffer); //Zipped folder as the buffer array
		request.addProperty("fName", file.getName()); //name of the zipped folder
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		envelope.setOutputSoapObject(request);
		// dotNet makes ksoap2 write the request in the form an ASP.NET service expects.
		envelope.dotNet = true;
		// Registering MarshalBase64 lets the byte[] property be written as base64Binary; without
		// it the envelope cannot serialize the file bytes.
		new MarshalBase64().register(envelope);
		
		try{
			
			HttpTransportSE httpTransport = new HttpTransportSE(SERVICE_URL); //creates the transport for the service URL
			Log.d("WebServiceHandler", "Before calling WebService.");
			httpTransport.call(SOAP_ACTION, envelope);
			
			Log.d("WebServiceHandler", "After calling WebService. Success");
			
			SoapObject res = (SoapObject)envelope.bodyIn;
			
			if(res != null){
			
				Log.d("WebServiceHandler", "The web service response is: " + res.getProperty(0).toString());
				
				// Success is decided only by this text appearing in the reply's first property;
				// any other reply, a null body or an exception leaves isSuccess false.
				if(res.getProperty(0).toString().contains("SOAP Action UploadFile Successful")){
					isSuccess = true;
					Log.d("WebServiceHandler", "Uploaded the zip file: " + file.getAbsolutePath() + " successfully");
				}
				
			}
			else{
				Log.d("WebServiceHandler", "The web service did not respond");
			}
				
		}catch(Exception e){
			Log.d("WebServiceHandler", "The web service request has failed with Exception: " + e.getMessage());
		}		
				
		return isSuccess;
	}
	
	/**
	 * Uploads the files in the outbox directory to the server and deletes
	 * each file that was uploaded. Reports success only when every file was.
	 * */
	public boolean uploadPendingFiles(boolean showUploadStatus){
		boolean isUploadSuccess = false;
		boolean allUploaded = true;
		try{
			File directory = Environment.getExternalStoragePublicDirectory("ABCAppOutbox");
			
			// listFiles returns null when the directory is missing; iterating it then throws,
			// which is caught, and the method returns false.
			File[] files = directory.listFiles();
			
			for(File file : files){
				if(!file.isDirectory()){
					isUploadSuccess = uploadFile(file);
					if(isUploadSuccess){
						file.delete();
					}else{
						allUploaded = false;
					}
				}
			}
		}catch(Exception e){
			Log.d("WebServiceHandler", "Exception occured while uploading  to Server thru WebService. Exception is: " + e.toString());
		}
		// Example: with three files where the second fails, allUploaded becomes false, so the
		// result is false and that file stays on disk for the next call. An empty directory also
		// returns false, because no upload set isUploadSuccess.
		return isUploadSuccess && allUploaded;
	}
   
}
