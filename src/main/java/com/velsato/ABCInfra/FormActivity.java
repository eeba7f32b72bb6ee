/*
 * Collects one material movement record (start point or destination, location, vehicle
 * registration, quantity, document number and three photos) and adds it as a row to a shared CSV
 * file. onCreate reads the mode, material type and camp from the starting Intent, stamps the
 * transaction with one time, and makes a folder for it under the app directory to hold its photos.
 * Tapping one of the three image views starts the camera with request code 1, 2 or 3.
 * onActivityResult then writes the photo into that folder under a name chosen by the code and
 * records its path. The location mode set by updateLocationFields decides which input
 * validateAndSave reads; a successful save ends with RESULT_OK, while discarding deletes the
 * folder.
 */
package com.velsato.ABCInfra;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FormActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView, gradeLabel, typeLabel, regLabel, qtyLabel,
			locLabel;
	private ImageView regImage, qtyImage, docImage;
	private Spinner gradeSpinner, typeSpinner, locSpinner;
	private EditText locEdit, regEdit, regNoEdit, qtyEdit, docEdit;
	EditText locEdit1, layoutLocEdit;
	private LinearLayout locLayout;
	/**
	 * Absolute paths of processed photos. Each request code maps to one fixed file name and
	 * duplicates are skipped, so this holds at most three entries, and validateAndSave needs all
	 * three.
	 */
	private List photoPaths;

	private File transactionFolder;
	/**
	 * timestamp has no spaces, so it works both as the folder name and as the CSV Date Time value;
	 * displayDate is the readable form stamped on photos.
	 */
	private String materialType, displayDate, timestamp, campId;
	/**
	 * gradeValue fills the Material Grade column; it starts as "N/A" and setupGradeSpinner or the
	 * end of onCreate may replace it.
	 */
	String fromMode, gradeValue = "N/A";
	/**
	 * Cleared by setupGradeSpinner when the material type matches no entry for the current mode;
	 * the grade views are then hidden.
	 */
	private boolean gradeKnown = true;

	private int requestCounter = 1;
	/**
	 * Location mode: 1 is the two-part location text, 2 the camp spinner, 3 the free-text name, 4
	 * no location. updateLocationFields sets it and validateAndSave reads it. Until the first
	 * change it stays 1, so locEdit1 and layoutLocEdit are read.
	 */
	private int locMode = 1;

	PhotoManager photoCapture = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.form);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titleView = (TextView) findViewById(R.id.tv_title);
		Bundle extraBundle = getIntent().getExtras();
		// The extras must exist and carry From, MaterialType and CampID. fromMode and materialType
		// are later used with equalsIgnoreCase without null checks, and campId with substring.
		fromMode = extraBundle.getString("From");
		materialType = extraBundle.getString("MaterialType");
		campId = extraBundle.getString("CampID");
		Spanned title = Html.fromHtml("<b>" + fromMode + " - " + materialType
				+ "</b>");
		titleView.setText(title);

		Calendar calendar = Calendar.getInstance();
		// Both formats read the same Calendar instant, so the folder name, the CSV time and the
		// watermark all agree.
		SimpleDateFormat df = new SimpleDateFormat("MMMddyyyyHHmmss");
		timestamp = df.format(calendar.getTime());
		df = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
		displayDate = df.format(calendar.getTime());

		// Initialise PhotoCapture
		photoCapture = new PhotoManager(this, logger, getAbcApplication().getTempDir());

		// The folder is appDirectory/<fromMode>/<timestamp>. A failed mkdirs is only logged here;
		// createPhotoFile tries again before each photo is written.
		transactionFolder = new File(getAbcApplication().getAppDir(),
				fromMode + "/" + timestamp);
		if (!transactionFolder.exists()) {
			if (!transactionFolder.mkdirs()) {
				logger.logTagged("FormActivity",
						"OnCreate: failed to create directory: "
								+ transactionFolder.getAbsolutePath());
			}
		}
		locLayout = (LinearLayout) findViewById(R.id.ll_loc);
		layoutLocEdit = (EditText) findViewById(R.id.et_layoutLoc);
		locEdit = (EditText) findViewById(R.id.et_loc);
		locEdit1 = (EditText) findViewById(R.id.et_loc1);
		locLabel = (TextView) findViewById(R.id.tv_loc);
		locSpinner = (Spinner) findViewById(R.id.spinner_loc);
		regEdit = (EditText) findViewById(R.id.et_reg);
		regNoEdit = (EditText) findViewById(R.id.et_regno);
		qtyEdit = (EditText) findViewById(R.id.et_qty);
		docEdit = (EditText) findViewById(R.id.et_doc);
		regEdit.setNextFocusDownId(R.id.et_regno);

		qtyLabel = (TextView) findViewById(R.id.tv_qty);
		regLabel = (TextView) findViewById(R.id.tv_reg);
		regImage = (ImageView) findViewById(R.id.iv_reg);
		qtyImage = (ImageView) findViewById(R.id.iv_qty);
		docImage = (ImageView) findViewById(R.id.iv_doc);

		setupGradeSpinner();
		// Must follow the findViewById calls above, because setupCampSpinner uses locSpinner and
		// locEdit1, which would still be null otherwise.
		setupCampSpinner();

		// Created before the click listeners are set, so the list exists before any camera result
		// can arrive.
		photoPaths = new ArrayList();
		setupClickListeners();
		// Runs after setupGradeSpinner, so for these three types the grade is always the type name
		// itself. For example, Incoming "Sand" falls into the hidden-grade branch and ends with
		// gradeValue "Sand" rather than "N/A".
		if (materialType.equalsIgnoreCase("Other")
				|| materialType.equalsIgnoreCase("Empty")
				|| materialType.equalsIgnoreCase("Sand"))
			gradeValue = materialType;
	}

	/*
	 * Sets up the Grade spinner and hides it if not needed.
	 */
	private void setupGradeSpinner() {
		int gradesId = R.array.SteelGrade;
		gradeLabel = (TextView) findViewById(R.id.tv_grade);
		gradeSpinner = (Spinner) findViewById(R.id.spinner_grade);
		// In Incoming mode each branch sets the label, the resource array and a default
		// gradeValue. The other branch sets only the label and array, so gradeValue stays "N/A"
		// unless the selection listener changes it.
		if (fromMode.equalsIgnoreCase("Incoming")) {
			if (materialType.equalsIgnoreCase(getString(R.string.title_Steel))) {
				gradeLabel.setText("Steel Grade");
				gradesId = R.array.SteelGrade;
				gradeValue = "Mixed";
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_Aggregate))) {
				gradeLabel.setText("Aggregate Grade");
				gradesId = R.array.AggregateGrade;
				gradeValue = "10 mm";
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_Fuel))) {
				gradeLabel.setText("Fuel Type");
				gradesId = R.array.FuelType;
				gradeValue = "Diesel";
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_Cement))) {
				gradeLabel.setText("Cement - Units of Measurement");
				gradesId = R.array.CementUnits;
				gradeValue = "Bags (Nos)";
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_Bitumen))) {
				gradeLabel.setText("Bitumen Grade");
				gradesId = R.array.BitumenGrade;
				gradeValue = "VG 30";
			} else {
				gradeKnown = false;
			}
		} else {
			if (materialType.equalsIgnoreCase(getString(R.string.title_SteelMix))) {
				gradeLabel.setText("Steel Grade");
				gradesId = R.array.SteelGrade;
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_AggregateMix))) {
				gradeLabel.setText("Aggregate Mix Grade");
				gradesId = R.array.AggregateMixGrade;
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_FuelMix))) {
				gradeLabel.setText("Fuel Type");
				gradesId = R.array.FuelType;
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_CementMix))) {
				gradeLabel.setText("Cement Concrete Mix");
				gradesId = R.array.CementConcreteMixGrade;
			} else if (materialType.equalsIgnoreCase(getString(R.string.title_BitumenMix))) {
				gradeLabel.setText("Bitumen Mix Grade");
				gradesId = R.array.BitumenMixGrade;
			} else {
				gradeKnown = false;
			}
		}

		// The listener gets this activity. When the type is unknown, nothing is bound and both
		// views are GONE.
		if (gradeKnown) {
			ArrayAdapter<CharSequence> gradeAdapter = ArrayAdapter
					.createFromResource(this, gradesId,
							android.R.layout.simple_spinner_item);
			gradeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gradeSpinner.setAdapter(gradeAdapter);
			gradeSpinner.setOnItemSelectedListener(new ItemSelectionListener(
					this));
		} else {
			gradeLabel.setVisibility(View.GONE);
			gradeSpinner.setVisibility(View.GONE);
		}
	}

	/*
	 * Sets up the Camp ID list of the same region and the starting
	 * point/destination spinner.
	 */
	private void setupCampSpinner() {
		// campId needs at least two characters, or substring throws. Example: CampArray
		// {"AB01","AB02","CD01"} with campId "AB01" gives prefix "AB", and the spinner ends with
		// only "AB02".
		String firstTwo = campId.substring(0, 2);
		logger.logTagged("FormActivity",
				"The prefix of CampID is: " + firstTwo);
		String[] camps = getResources().getStringArray(R.array.CampArray);
		// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
		// size and remove would throw UnsupportedOperationException. If campId is not in the
		// array, remove does nothing.
		List list = new ArrayList(Arrays.asList(camps));
		list.remove(campId);
		// The loop runs over an array snapshot while removing from the list, which avoids the
		// ConcurrentModificationException that removing inside a loop over the list itself would
		// cause.
		camps = (String[]) list.toArray(new String[0]);
		for (String camp : camps) {
			if (!camp.startsWith(firstTwo)) {
				list.remove(camp);
			}
		}
		logger.logTagged("FormActivity",
				"The number of CampIDs in the list are: " + list.size());
		ArrayAdapter<CharSequence> campAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, list);

		campAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locSpinner.setAdapter(campAdapter);

		locEdit1.addTextChangedListener(new LocationTextWatcher(this));

		int typeID = R.array.starting_point;
		// Incoming lists start points; any other mode lists destinations and relabels the row. The
		// selected item becomes the Starting Point/Destination column.
		if (!fromMode.equalsIgnoreCase("Incoming")) {
			typeID = R.array.destination;
			typeLabel = (TextView) findViewById(R.id.tv_type);
			typeLabel.setText(getString(R.string.destination));
		}
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(this, typeID,
						android.R.layout.simple_spinner_item);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner
				.setOnItemSelectedListener(new FormTypeSelectionListener(this));

	}

	private void setupClickListeners() {
		regImage.setOnClickListener(this);
		// For Mixed Material the quantity field is disabled and focus skips from registration
		// number to document. validateAndSave also exempts this type from the quantity check.
		if (materialType.equalsIgnoreCase("Mixed Material")) {
			qtyEdit.setEnabled(false);
			regNoEdit.setNextFocusDownId(R.id.et_doc);
		} else {
			qtyEdit.setEnabled(true);
		}
		qtyImage.setOnClickListener(this);
		docImage.setOnClickListener(this);
	}

	/*
	 * This function finishes the form activity with a successful RESULT
	 */
	final void saveAndFinish() {
		// The application is told about the save before RESULT_OK is set and the activity
		// finishes.
		getAbcApplication().onTransactionSaved();
		setResult(RESULT_OK);
		finish();
	}

	/*
	 * Finish with RESULT_CANCELED and clean up
	 */
	final void discardAndFinish() {
		// The transaction folder and its photos are deleted before finishing, so a cancelled form
		// leaves no files behind.
		discardTransaction();
		setResult(RESULT_CANCELED);
		finish();
	}

	public void showBitmap(Bitmap bitmap, ImageView targetView) {
		// setMaxHeight and setMaxWidth only take effect while adjustViewBounds is true. Clearing
		// the background removes the placeholder, so the thumbnail stands alone within 50 by 50
		// pixels.
		targetView.setAdjustViewBounds(true);
		targetView.setBackgroundDrawable(null);
		targetView.setImageBitmap(bitmap);
		targetView.setMaxHeight(50);
		targetView.setMaxWidth(50);
		targetView.refreshDrawableState();
	}

	public void showPhotoFile(File image, ImageView targetView) {
		targetView.setAdjustViewBounds(true);
		targetView.setBackgroundDrawable(null);
		// createFromPath decodes the file at full size; if it cannot be read, it returns null and
		// the view shows nothing.
		targetView.setImageDrawable(Drawable.createFromPath(image
				.getAbsolutePath()));
		targetView.setMaxHeight(50);
		targetView.setMaxWidth(50);
		targetView.refreshDrawableState();
	}

	public void showConfirmDialog(String message, String save, String discard) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FormActivity.this);
		builder.setMessage(message);
		builder.setCancelable(true);
		// Each button listener receives this activity and its own label. Because the dialog is
		// cancelable, dismissing it leaves the form open.
		builder.setPositiveButton(save, new SaveConfirmListener(this, save));
		builder.setNegativeButton(discard, new DiscardConfirmListener(this,
				discard));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Updates the location views to show the EditText fields or the dropdown
	 * for the chosen location mode, and places the registration label below
	 * the visible view.
	 */
	protected void updateLocationFields(boolean isLocationField,
			boolean isCampField, boolean isNameField) {
		String nameLoc = "To: ";
		// The label prefix follows the mode: "From: " for Incoming, "To: " otherwise.
		if (fromMode.equalsIgnoreCase("Incoming"))
			nameLoc = "From: ";
		// The flags are checked in order and the first true one wins; if all are false, the mode
		// becomes 4.
		if (isLocationField) {
			locMode = 1;
			locEdit.setVisibility(View.GONE);
			locSpinner.setVisibility(View.GONE);
			locLayout.setVisibility(View.VISIBLE);
			locLayout.requestFocus();
			locLabel.setVisibility(View.VISIBLE);
			locLabel.setText(new StringBuilder().append(nameLoc)
					.append("Location").toString());
			// regLabel is re-anchored below whichever location view is now visible, so the
			// registration row follows it with a 5 px left and 10 px top margin.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, locLayout.getId());
			lp.setMargins(5, 10, 0, 0);
			regLabel.setLayoutParams(lp);

		} else if (isCampField) {
			locMode = 2;
			locLayout.setVisibility(View.GONE);
			locEdit.setVisibility(View.GONE);
			locSpinner.setVisibility(View.VISIBLE);
			locSpinner.requestFocus();
			locLabel.setVisibility(View.VISIBLE);
			locLabel.setText(new StringBuilder().append(nameLoc)
					.append("Camp ID").toString());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, locSpinner.getId());
			lp.setMargins(5, 10, 0, 0);
			regLabel.setLayoutParams(lp);
		} else if (isNameField) {
			locMode = 3;
			locLayout.setVisibility(View.GONE);
			locSpinner.setVisibility(View.GONE);
			locEdit.setVisibility(View.VISIBLE);
			locEdit.requestFocus();
			locLabel.setVisibility(View.VISIBLE);
			locLabel.setText(new StringBuilder().append(nameLoc)
					.append("Name/Location").toString());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, locEdit.getId());
			lp.setMargins(5, 10, 0, 0);
			regLabel.setLayoutParams(lp);
		}else{
			// With no location shown, the registration label hangs below the type spinner, and
			// validateAndSave writes an empty Location field.
			locMode = 4;
			locLayout.setVisibility(View.GONE);
			locSpinner.setVisibility(View.GONE);
			locEdit.setVisibility(View.GONE);
			locLabel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, typeSpinner.getId());
			lp.setMargins(5, 10, 0, 0);
			regLabel.setLayoutParams(lp);
		}
	}

	/*
	 * Validates the form and, if all required fields are present, appends it
	 * to the consolidated CSV file. Returns true if the data was saved.
	 */
	public boolean validateAndSave() {
		boolean saved = false;
		if (fromMode.equalsIgnoreCase("Incoming")) {
		}
		/*
		 * All three photos are required before the form can be saved
		 */
		if (photoPaths.size() < 3) {
			Toast.makeText(getBaseContext(), "Please take all three photos",
					Toast.LENGTH_SHORT).show();
		} else {
			// Every check runs even after one fails, so all missing fields get an error mark in a
			// single pass.
			boolean error = false;
			if (docEdit.getText().length() <= 0) {
				Toast.makeText(getBaseContext(),
						"Please enter document number", Toast.LENGTH_SHORT)
						.show();
				docEdit.setError(docEdit.getHint() + " "
						+ getString(R.string.mandatory));
				error = true;
			}

			// Both registration parts are required. They are later joined with no separator, so
			// "X1" and "234" become "X1234".
			if (regEdit.getText().length() <= 0
					|| regNoEdit.getText().length() <= 0) {
				Toast.makeText(getBaseContext(),
						"Please enter Registration number", Toast.LENGTH_SHORT)
						.show();
				regEdit.setError(regEdit.getHint() + " "
						+ getString(R.string.mandatory));
				regNoEdit.setError(regNoEdit.getHint() + " "
						+ getString(R.string.mandatory));
				error = true;
			}

			// Quantity may be blank only for Empty and Mixed Material; these are the only cases
			// where the default "0.0" below is written.
			if (!materialType.equalsIgnoreCase("Empty")
					&& !materialType.equalsIgnoreCase("Mixed Material")
					&& qtyEdit.getText().length() <= 0) {
				Toast.makeText(getBaseContext(),
						"Please enter the Quantity of Material",
						Toast.LENGTH_SHORT).show();
				qtyEdit.setError(qtyEdit.getHint() + " "
						+ getString(R.string.mandatory));
				error = true;
			}
			// Save only when all required fields are present
			if (error == false) {
				try {
					// The fields are added in the same order as the 13 header columns: user, camp,
					// time, mode, type, grade, start/destination, location, registration,
					// quantity, document, device ID and app version.
					String strCSVLine = "";
					Bundle userBundle = getIntent().getExtras();
					strCSVLine += csvValue(userBundle.getString("UserName"))
							+ ",";
					strCSVLine += userBundle.getString("CampID") + ",";
					strCSVLine += timestamp + ",";
					strCSVLine += fromMode + ",";
					strCSVLine += materialType + ",";
					strCSVLine += gradeValue + ",";
					strCSVLine += typeSpinner.getSelectedItem().toString() + ",";
					String strLoc = "";
					if (locMode == 1) {
						// Mode 1 joins the two location fields with a dot, so "12" and "5" give
						// "12.5".
						strLoc = locEdit1.getText().toString() + "."
								+ layoutLocEdit.getText().toString();
					} else if (locMode == 2)
					{
						strLoc = locSpinner.getSelectedItem().toString();
					}else if (locMode == 3)
					{
						strLoc = locEdit.getText().toString();
					}
					strCSVLine += csvValue(strLoc) + ",";
					String regNo = "N/A";
					if (regEdit.getText().length() > 0
							&& regNoEdit.getText().length() > 0) {
						regNo = regEdit.getText().toString()
								+ regNoEdit.getText().toString();
					}

					strCSVLine += csvValue(regNo) + ",";
					String qty = Double.toString(0.0);
					if (qtyEdit.getText().length() > 0) {
						qty = qtyEdit.getText().toString();
					}
					strCSVLine += qty + ",";
					String docNo = "N/A";
					if (docEdit.getText().length() > 0) {
						docNo = docEdit.getText().toString();
					}
					strCSVLine += csvValue(docNo) + ",";
					strCSVLine += getAbcApplication().getTelephonyDeviceId() + ",";
					strCSVLine += getAbcApplication().getVersionName() + "\n";
					if (!getAbcApplication().getAppDir().exists()) {
						if (!getAbcApplication().getAppDir().mkdirs()) {
							logger.logTagged("FormActivity",
									"failed to create SEWApp directory");
						}
					}
					// The file is rewritten in full on every save. A new file gets the header plus
					// this row; an existing file is read back line by line and this row is added
					// after it.
					File file = new File(getAbcApplication().getAppDir()
							+ "/consolidated.csv");
					// Set to true once the header is prepared or the existing contents are read,
					// and returned as the method's result.
					boolean fileExists = false;
					if (!file.exists()) {
						file.createNewFile();
						String strHeader = "User ID,Camp ID,Date Time,Mode,Material Type, Material Grade, Starting Point/Destination,Location,Registration Number,Material Quantity,Document,DeviceID, App Version\n";
						fileExists = true;
						strCSVLine = strHeader + strCSVLine;
					} else {
						StringBuilder text = new StringBuilder();
						try {
							BufferedReader br = new BufferedReader(
									new FileReader(file));
							String line;

							// readLine drops each line ending and a '\n' is appended instead, so
							// the rewritten file uses '\n' throughout.
							while ((line = br.readLine()) != null) {
								text.append(line);
								text.append('\n');
							}
							br.close();
							strCSVLine = text.toString() + strCSVLine;
							fileExists = true;
						} catch (Exception e) {
							logger.logTagged("FormActivity",
									"Exception: " + e.toString());
							e.printStackTrace();
							// The file is not rewritten, or its earlier rows would be lost
							throw e;
						}
					}
					// FileOutputStream without the append flag truncates the file, which is why
					// the old contents were read into strCSVLine first.
					FileOutputStream fOut = new FileOutputStream(file);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(
							fOut);
					myOutWriter.append(strCSVLine);
					myOutWriter.flush();
					myOutWriter.close();
					fOut.flush();
					fOut.close();

					Toast.makeText(getBaseContext(),
							"Data has been successfully saved", Toast.LENGTH_SHORT)
							.show();
					logger.logTagged("FormActivity",
							"Data has been successfully saved");
					saved = fileExists;
					
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
					logger.logTagged("FormActivity",
							"Exception: " + e.toString());
					e.printStackTrace();
				}
			}
		} // end of valid photographs
		return saved;
	}

	/*
	 * A typed value with a comma, quote or line break is quoted, its quotes doubled, so that it
	 * stays in its own CSV column.
	 */
	private static String csvValue(String value) {
		if (!value.matches("(?s).*[,\"\r\n].*"))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/*
	 * In case user decides to discard the saving of the transaction details and
	 * photos, then all the photos will be deleted as well as the folder of the
	 * transaction.
	 */
	public void discardTransaction() {
		try {
			// Only files directly inside the folder are deleted; File.delete on the folder itself
			// succeeds only once it is empty.
			if (transactionFolder.exists() && transactionFolder.isDirectory()) {
				File[] files = transactionFolder.listFiles();
				for (File file : files) {
					file.delete();
				}
				transactionFolder.delete();
			}
		} catch (Exception e) {
			logger
					.logTagged(
							"FormActivity",
							"Exception trying to discard the transaction. Exception: "
									+ e.toString());
		}
	}

	private ImageView imageForIndex(int index) {
		// Codes 1, 2 and 3 match the camera request codes from onClick; any other index falls back
		// to the registration image.
		ImageView imgView = regImage;
		switch (index) {
		case 1:
			imgView = regImage;
			break;
		case 2:
			imgView = qtyImage;
			break;
		case 3:
			imgView = docImage;
			break;
		}
		return imgView;
	}

	/*
	 * Get a file object that will be persisted across the life of the
	 * transaction using the requestID of the photo.
	 */
	private File createPhotoFile(int photoRequestID) {
		File photo = null;
		try {
			// The folder is recreated if it vanished since onCreate; if that fails, null is
			// returned and the caller logs it and skips the photo.
			if (!transactionFolder.exists()) {
				if (!transactionFolder.mkdirs()) {
					logger.logTagged("FormActivity",
							"GetPhotoFile: Failed to create directory"
									+ transactionFolder.getAbsolutePath());
					return photo;
				}
				logger.logTagged("FormActivity",
						"The transaction folder is created. trying to create: "
								+ transactionFolder.getAbsolutePath());
			}
			String filename = "Unknown";
			switch (photoRequestID) {
			case 1:
				filename = "Registration Number";
				break;
			case 2:
				filename = "Material Quantity";
				break;
			case 3:
				filename = "Document";
				break;
			}
			logger.logTagged("FormActivity", "The Photo Name is: "
					+ filename);
			File newPhoto = new File(transactionFolder, filename + ".jpg");
			// An older file of the same name is deleted so that a retake replaces it. Its path
			// stays the same, so photoPaths does not grow.
			if (newPhoto.exists()) {
				logger.logTagged("FormActivity", "The Photo File: "
						+ newPhoto.getAbsolutePath() + " already exists. "
						+ "Trying to delete.");
				newPhoto.delete();
			}
			logger.logTagged("FormActivity",
					"The Return Photo File path is: "
							+ newPhoto.getAbsolutePath());
			photo = newPhoto;
		} catch (Exception e) {
			logger.logTagged("FormActivity",
					"Exception creating Photo File. Exception: " + e.toString());
			logger.logTagged("FormActivity",
					"Message from Exception: " + e.getMessage());
		}

		return photo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File photoFile = null;
		Bitmap bitmap = null;
		String watermark = "", watermark2 = "";
		// Results other than RESULT_OK, such as a cancelled camera, and request codes other than 1
		// to 3 are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 2:
			case 3:
				try {
					photoFile = createPhotoFile(requestCode);
					if (photoFile == null) {
						logger
								.logTagged("FormActivity",
										"There was a problem creating File for image. getPhotoFile failure");
					} else {
						watermark = displayDate;
						watermark2 = "Camp: " + campId;
						logger.logTagged("FormActivity",
								"Watermarking the photo with " + watermark
										+ " and " + watermark2);
						// With no returned Intent, the file is processed with the 1024 and 1024
						// arguments and two watermark lines. Otherwise processWithInfo is tried
						// first.
						if (data == null) {
							if (photoCapture
									.configureAndProcess(photoFile, 1024, 1024,
											watermark, watermark2)) {
								String path = photoFile.getAbsolutePath();
								if (!photoPaths.contains(path))
									photoPaths.add(path);
								showPhotoFile(photoFile,
										imageForIndex(requestCode));
							} else {
								Toast.makeText(
										this,
										"The Photo was not captured and saved correctly",
										Toast.LENGTH_SHORT).show();
								logger
										.logTagged("FormActivity",
												"The Photo was not captured and saved correctly");
							}
						} else {
							if (photoCapture.processWithInfo(photoFile,
									watermark, watermark2)) {
								String path = photoFile.getAbsolutePath();
								if (!photoPaths.contains(path))
									photoPaths.add(path);
								showPhotoFile(photoFile,
										imageForIndex(requestCode));
							} else {
								// If processing fails, the Bitmap in the "data" extra is shown and
								// saved to the photo file. This path does not add to photoPaths,
								// so that photo does not count toward the three required.
								bitmap = (Bitmap) data.getExtras().get("data");
								showBitmap(bitmap, imageForIndex(requestCode));
								photoCapture.saveBitmap(bitmap, photoFile);
							}

						}
					}
				} catch (Exception e) {
					Toast.makeText(this,
							"Exception on processing Photo Activity result",
							Toast.LENGTH_SHORT).show();
					logger.logTagged(
							"FormActivity",
							"Exception on processing Photo Activity result"
									+ e.toString());
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back alone never closes the form; the
		// save/discard dialog decides.
		showConfirmDialog(getString(R.string.alert_save),
				getString(R.string.save), getString(R.string.discard));
	}

	// Launches the camera for the tapped photo.
	@Override
	public void onClick(View v) {
		// The view IDs map to request codes 1, 2 and 3, which imageForIndex and createPhotoFile
		// turn into a target view and a file name.
		switch (v.getId()) {
		case R.id.iv_reg:
			photoCapture.launchCamera(this, 1);
			break;
		case R.id.iv_qty:
			photoCapture.launchCamera(this, 2);
			break;
		case R.id.iv_doc:
			photoCapture.launchCamera(this, 3);
			break;
		}
	}

	public void onFormSaveClick(View v) {
		// Finishes only when validateAndSave returns true; otherwise its toasts and field errors
		// stay and the form remains open.
		if (validateAndSave()) {
			saveAndFinish();
		}
		return;
	}

	// ===========================================================
	// This method handles the menu bar options of Home and Save
	// ===========================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Home:
			// Home discards the photos and folder and cancels without asking for confirmation.
			discardAndFinish();
			break;
		case R.id.Save:
			if (validateAndSave())
				saveAndFinish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating each time it is prepared, so items never pile up.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.form_menu, menu);
		menu.close();
		return true;
	}
}
