/*
 * Takes a camera photo into a temporary file, then rescales it, adds a watermark and saves it as a
 * JPEG to a file the caller chooses. launchCamera must run first, because it sets photoTemp, the
 * file the camera writes to. configureAndProcess or processWithInfo later set the target size and
 * watermark text, then read photoTemp back through decodeSampledBitmap, the Watermarker and
 * saveBitmap. After a successful save the temporary file is deleted, and on API level 10 and below
 * the newest gallery image is removed as well. Failures are logged through the shared FileLogger
 * and shown as toasts, not thrown.
 */
package com.velsato.ABCInfra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoManager
{

	private Context context;
	private  int height;
	private  int width;
	private String description;
	private String location;
	/**
	 * imageType only selects the extension in getFileExtension; quality is the JPEG quality (0 to
	 * 100) passed to compress.
	 */
	private int imageType,quality;
	private Watermarker watermarker;
	/**
	 * photoTemp is set by launchCamera and read by processPhotoFile; deleteLatestFromGallery
	 * overwrites it with the newest gallery image's path.
	 */
	private File photoDir, photoTemp;
	private FileLogger logger;
	
	
	
	/**
	 * initDefaults needs photoDir and logger already set, so it runs last.
	 */
	public PhotoManager(Context cxt, FileLogger log, File myFileDir)
	{
		context = cxt;
		photoDir = new File(myFileDir,"PhotoUtil");
		logger = log;
		initDefaults();
	}
	
	/**
	 * Decodes the image file, first reading only its bounds and then decoding it
	 * downsampled by a power of two when it is larger than the requested size.
	 * @param imgFile
	 * @param reqWidth
	 * @param reqHeight
	 * @return the decoded bitmap, or null if the file could not be read
	 */
	private Bitmap decodeSampledBitmap(File imgFile, int reqWidth, int reqHeight)
	{
		// These locals shadow the fields of the same name; this method uses only its parameters
		// for the target size.
		int height = 0, width = 0, inSampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decoding pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		Bitmap bm = null;
			
			try
			{
				FileInputStream fis = new FileInputStream(imgFile);
				BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				height = options.outHeight;
				width = options.outWidth;
				
				// Example: a 2048x1536 source with a 512x512 request gives log(512/2048)/log(0.5)
				// = 2, so inSampleSize is 4 and the image decodes to 512x384; a 600x400 source
				// rounds to 0 and decodes at full size.
				if (height > reqHeight || width > reqWidth) 
				{	
					// Power of two nearest to the ratio between the larger source side and the larger requested side
					int ratio = (int) Math.round( Math.log(((double)Math.max(reqHeight, reqWidth))/Math.max(height, width)) / Math.log(0.5) ) ;
			        inSampleSize = (int) Math.pow(2, ratio );
				}
				options.inSampleSize = inSampleSize;
				options.inJustDecodeBounds = false;
				// A fresh stream is opened because the first one has been read and closed.
				FileInputStream fis2 = new FileInputStream(imgFile);
				bm = BitmapFactory.decodeStream(fis2, null, options);
				fis2.close();
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
			}
		// Null when the file is missing or decoding fails.
		return bm;
	}
	
	
	
	/**
	 * Returns false without touching imageFile when the camera left no temporary file.
	 */
	private boolean processPhotoFile (File imageFile)
	{
		boolean saved = false;
		try
		{
			if (photoTemp.exists()) 
			{
				saved = watermarkAndSave(photoTemp, imageFile);
				if (saved)
				{
					logger.logTagged("Photo Utility","The photo is Watermarked and Saved. Try to delete the Photofile: " + photoTemp.getAbsolutePath());
					if(!photoTemp.delete())
						logger.logTagged("Photo Utility", "Unable to delete the temporary image file");
				}
				// The gallery deletion runs whether or not the watermark step succeeded.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					if(!deleteLatestFromGallery())
						logger.logTagged("Photo Utility","Unable to delete the Image from Gallery");
				}
			}
			else
				saved = false;
			
		} catch (Exception e)
		{
			Toast.makeText(context, "Could not save the Photo. Exception: "+ e.toString(), Toast.LENGTH_SHORT).show();
			logger.logTagged("Photo Utility","Could not save the Photo. Exception: "+ e.toString());
		}
		return saved;
	}
	
	
	
	
	
	/**
	 * Scales the source photo, adds the watermark and saves it to the image file.
	 */
	private boolean watermarkAndSave (File source, File imageFile)
	{
	  Bitmap photo = null, newPhoto = null;
	  boolean saved = false;
		
	  try
	  {
		//Receive the bitmap object
		photo = decodeSampledBitmap(source,width,height);
		
		//Now, photo is a SCALED copy of the bitmap. Add watermark and position
		newPhoto = watermarker.addWatermark(photo, description, location);
		
		//Save the newPhoto as the new bitmap
		saved = saveBitmap(newPhoto,imageFile);
		
		// Any failure above is toasted and logged with both paths, and saved stays false unless
		// saveBitmap already returned true.
		newPhoto.recycle();
	  }
	  catch (Exception e)
	  {
			Toast.makeText(context, "Error getting Bitmap from the Photo Location or Saving the bitmap to File. Exception: "+ e.toString(), Toast.LENGTH_SHORT).show();
			logger.logTagged("Photo Utility","Error getting Bitmap from the Photo Location or Saving the bitmap to File. Exception: "+ e.toString());
			logger.logTagged("Photo Utility","PhotoFile: "+ source.getAbsolutePath());
			logger.logTagged("Photo Utility","ImageFile: "+ imageFile.getAbsolutePath());
			e.printStackTrace();
			
	  }
	return saved;	
	}
	
	
	/**
	 * Defaults are type 1 (.jpg), a 512x512 target, JPEG quality 75 and placeholder watermark
	 * texts.
	 */
	private void initDefaults()
	{
		if ( ! photoDir.exists())
		{	
			try
			{
				// mkdirs reports most failures by returning false, so the catch sees only thrown
				// errors such as a SecurityException.
				photoDir.mkdirs();
			}
			catch(Exception e)
			{
				logger.logTagged("Photo Utility","Error in creating the external directory: "+ photoDir.getAbsolutePath() + ". Exception: "+ e.toString());
			}
		}
		
		watermarker = new Watermarker();
		imageType = 1;
		height = 512;
		width = 512;
		quality = 75;
		description = "Unknown Photo";
		location = "Unknown Location";
	}
	
	/**
	 * Sorting by _ID in descending order puts the most recently inserted image first; its DATA
	 * column holds the file path, which is deleted directly.
	 */
	public boolean deleteLatestFromGallery()
	{
		boolean retVal = false;
		try
		{
		String[] projection = { MediaStore.Images.Media._ID ,
				                MediaStore.Images.Media.DATA};
		
		    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");
			Cursor thumbnails = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Thumbnails._ID + " DESC");
			if (thumbnails != null)
				thumbnails.close();
			
			if (cursor.moveToFirst() ) 
			{
				String imageLocation = "";
				
				cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				
				//For Older versions we force delete the file
				imageLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				
				// Reassigns the shared photoTemp field to the gallery file.
				photoTemp = new File(imageLocation);
				if (photoTemp.exists()) {
					photoTemp.delete();
					// True means the file existed when the delete was called.
					retVal = true;
				}
				else
					retVal = false;
			}
			else
			{
 				Toast.makeText(context, "The Photo is either empty or not accessible", Toast.LENGTH_SHORT).show();
 				logger.logTagged("Photo Utility","The Photo is either empty or not accessible");
 				retVal = false;
			}
				
			// A null cursor throws inside the try, which logs the error and returns false.
			cursor.close();
			
		}
		catch(Exception e)
		{
			logger.logTagged("Photo Utility","Error deleting image from Gallery. Exception: "+ e.toString());
		}
	 return retVal;	
	}
	
	
	boolean launchCamera (Activity activity, int reqcode)
	{
		boolean retVal = false;
		try
		{
		    // Any older temporary file is removed first, so if it exists later, the camera has
		    // written a new one.
		    photoTemp = new File(photoDir, "PhotoTemp"+ getFileExtension());
			if (photoTemp.exists())
				photoTemp.delete();
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the full-size image to this file.
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoTemp));
			activity.startActivityForResult(photoIntent, reqcode);
			// True only means the camera activity was started, not that a photo was taken.
			retVal = true;
		}
		catch (Exception e)
		{
			Toast.makeText(activity, "Could not start Photo Activity. Exception: "+ e.toString(), Toast.LENGTH_SHORT).show();
			logger.logTagged("Photo Utility","Could not start Photo Activity. Exception: "+ e.toString());
		}
	 return retVal;
	}
		
	
	
	/**
	 * Saves the bitmap as a JPEG file.
	 * @param image
	 * @param toSave
	 * @return
	 */
	public boolean saveBitmap(Bitmap image, File toSave)
	{
		FileOutputStream saveStream = null;
		boolean retVal = false;
		try
		{
			if ( toSave.exists() )
				toSave.delete();	
			// Delete current file and create a fresh one.
			if ( toSave == null )
			{
				logger.logTagged("Photo Utility","The Photo file path is null. Not saving the file.");
				retVal = false;
			}
			else
			{
				saveStream = new FileOutputStream(toSave);
				// Always JPEG regardless of imageType; the result is whatever compress reports.
				retVal = image.compress(Bitmap.CompressFormat.JPEG, quality, saveStream);
				saveStream.flush();
				saveStream.close();
			}
		}
		catch (Exception e)
		{
			logger.logTagged("Photo Utility","Exception Saving Photo File. Exception: "+ e.toString());
			// Closes the stream if it was opened before the failure.
			if (saveStream != null)
				try { saveStream.close(); } catch (IOException ce) { }
		}
		return retVal;
	}
		
	/**
	 * h and w are the bounds passed to decodeSampledBitmap; they, along with the texts, stay set
	 * for later calls.
	 */
	public boolean configureAndProcess (File imageFile, int h, int w, String des, String loc)
	{
		height = h;
		width = w;
		description = des;
		location = loc;
		return (processPhotoFile (imageFile));
	}
	
	/**
	 * Resets the target size to the 512x512 default before processing.
	 */
	public boolean processWithInfo (File imageFile, String des, String loc)
	{
		height = 512;
		width = 512;
		description = des;
		location = loc;
		return (processPhotoFile(imageFile));
	}
	
	public String getFileExtension()
	{
		String result = "";
		switch(imageType)
		{
			case 1:
			result = ".jpg";
			break;

			case 2:
			result = ".png";
			break;
			
			case 3:
			result = ".gif";
			break;
			
			case 4: 
			result = ".bmp";
			break;
			
			// Unknown imageType values fall back to .jpg.
			default:
			result = ".jpg";	
		}
	 return result;	
	}
	
	
	
}
