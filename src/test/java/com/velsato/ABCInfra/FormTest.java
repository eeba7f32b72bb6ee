/*
 * Drives the incoming and outgoing grids and FormActivity under Robolectric, and checks what a
 * saved form writes to ABCApp/consolidated.csv and which photos land in its transaction folder.
 * openGrid logs in as DemoUser and opens a grid. tap clicks a cell and returns the for-result
 * intent it started, and openForm builds the form from that intent. fillAndPhotograph types the
 * mandatory fields and runs takePhoto for the three slots. takePhoto writes a grey JPEG where the
 * camera intent asked and feeds the OK result back.
 */
package com.velsato.ABCInfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The incoming and outgoing grids, the form, its photos and the CSV. */
public class FormTest extends AppTest {

	@Test
	public void incomingGridOpensTheFormForEachOfEightTypes() throws Exception {
		Activity grid = openGrid("Incoming");
		assertEquals("Incoming", ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
		GridView cells = grid.findViewById(R.id.gridview);
		assertEquals(8, cells.getCount());
		// Asks the adapter for position 1 while handing it the view of cell 0, so the check shows
		// that a reused cell is relabeled rather than keeping the first type's name.
		View reused = cells.getAdapter().getView(1, cells.getChildAt(0), cells);
		assertEquals("Bitumen", ((TextView) reused.findViewById(R.id.tv_icon)).getText().toString());
		// Position 3 is Steel, and the intent carries the mode, the type and the logged-in user's
		// name, password and camp.
		Intent form = tap(grid, 3);
		assertEquals(Arrays.asList("Incoming", "Steel", "DemoUser", "1111", "ABC-001"),
				Arrays.asList(form.getStringExtra("From"), form.getStringExtra("MaterialType"),
						form.getStringExtra("UserName"), form.getStringExtra("Password"),
						form.getStringExtra("CampID")));
		// A cancelled form leaves the grid open, while an OK result, the one a save returns,
		// finishes it.
		shadowOf(grid).receiveResult(form, Activity.RESULT_CANCELED, null);
		assertFalse(grid.isFinishing());
		shadowOf(grid).receiveResult(form, Activity.RESULT_OK, null);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void outgoingGridOpensTheFormForEachOfNineTypes() throws Exception {
		Activity grid = openGrid("Outgoing");
		GridView cells = grid.findViewById(R.id.gridviewout);
		assertEquals(9, cells.getCount());
		// Reads child 8 directly, which needs all nine cells laid out after setup; tap depends on
		// the same.
		assertEquals("Mixed Material", ((TextView) cells.getChildAt(8).findViewById(R.id.tv_icon)).getText());
		Intent form = tap(grid, 8);
		assertEquals("Outgoing", form.getStringExtra("From"));
		assertEquals("Mixed Material", form.getStringExtra("MaterialType"));
		// Home in the options menu finishes the grid.
		shadowOf(grid).clickMenuItem(R.id.Home);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void gridsEndOnBack() throws Exception {
		Activity grid = openGrid("Incoming");
		// Only the key-down is sent here and the grid finishes on it, while the form needs both
		// down and up before it shows its dialog.
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(grid.isFinishing());
	}

	@Test
	public void savedFormAppendsARowToTheCsv() throws Exception {
		// The device id is set before onCreate runs again, because the DeviceID column is expected
		// to carry it.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("359881030314356");
		app().onCreate();
		FormActivity form = openForm("Incoming", 3);
		assertEquals("Incoming - Steel", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
		select(form.findViewById(R.id.spinner_grade), "Fe 500");
		select(form.findViewById(R.id.spinner_type), "Site");
		// LocationTextWatcher removes the trailing dot and moves focus to the second location
		// part. Typing 5 there gives 12.5 in the Location column, so the save joins both parts
		// with a dot.
		type(form, R.id.et_loc1, "12.");
		assertTrue(form.layoutLocEdit.hasFocus());
		type(form, R.id.et_layoutLoc, "5");
		fillAndPhotograph(form);
		click(form, "Save");

		// The transaction folder is the only entry under Incoming, and its name is the value of
		// the Date Time column.
		File folder = card("ABCApp/Incoming").listFiles()[0];
		assertEquals(Arrays.asList("User ID,Camp ID,Date Time,Mode,Material Type, Material Grade, "
				+ "Starting Point/Destination,Location,Registration Number,Material Quantity,Document,"
				+ "DeviceID, App Version", "DemoUser,ABC-001," + folder.getName() + ",Incoming,Steel,Fe 500,"
				+ "Site,12.5,AP09X1234,25,INV-77,359881030314356,1.0.3"), csv());
		// After the fresh onCreate above, a successful save is expected to leave the application's
		// retryCount at 1.
		assertEquals(1, app().retryCount);
		assertTrue(form.isFinishing());
		// RESULT_OK is what makes the grid finish, as the first test shows.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void photoIsScaledWatermarkedAndSavedForItsSlot() throws Exception {
		FormActivity form = openForm("Incoming", 3);
		// takePhoto feeds a 2048 by 1536 picture, and the saved copy is 1024 wide, half of it.
		File temp = takePhoto(form, R.id.iv_reg);
		File folder = card("ABCApp/Incoming").listFiles()[0];
		File photo = new File(folder, "Registration Number.jpg");
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(1024, saved.getWidth());
		String log = UsersTest.read(card("ABCApp/ABCLog.txt"));
		// The log line shows the watermark text: a three-letter month, the day, the year, an
		// hh:mm:ss time and the user's camp.
		assertTrue(log, log.matches("(?s).*Watermarking the photo with \\w{3} \\d\\d, \\d{4} [\\d:]{8} and Camp: ABC-001.*"));
		// The camera's temporary file is removed once the photo is stored in the transaction
		// folder.
		assertFalse(temp.exists());
		assertNotNull(((ImageView) form.findViewById(R.id.iv_reg)).getDrawable());

		// Retaking the registration photo overwrites its file, so after the quantity photo the
		// folder holds exactly two files, named after their slots.
		takePhoto(form, R.id.iv_reg);
		takePhoto(form, R.id.iv_qty);
		assertEquals(Arrays.asList("Material Quantity.jpg", "Registration Number.jpg"), sorted(folder.list()));
		// The fields are filled but the document photo is missing, so the save is refused with a
		// toast and the form stays open.
		fillAndPhotograph(form, false);
		click(form, "Save");
		assertEquals("Please take all three photos", toast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void eachLocationModeWritesItsValue() throws Exception {
		// Outgoing position 0 is Aggregate Mix, and its grade spinner starts on GSB, as the rows
		// below show.
		FormActivity form = openForm("Outgoing", 0);
		Spinner camps = form.findViewById(R.id.spinner_loc);
		// The camp spinner starts at ABC-002; Other Camp writes the selected camp into the row.
		assertEquals(Arrays.asList("ABC-002", "ABC-003"),
				Arrays.asList(camps.getItemAtPosition(0), camps.getItemAtPosition(1)));
		// All three location inputs are filled once, so each destination below shows which input
		// it takes.
		type(form, R.id.et_loc1, "7");
		type(form, R.id.et_layoutLoc, "250");
		type(form, R.id.et_loc, "Ramesh Traders");
		fillAndPhotograph(form);
		String[] destinations = { "Own Use", "Site", "Supplier", "Other Camp", "Work Front",
				"Scrap Yard", "Sub-Contractor", "Other" };
		for (String destination : destinations) {
			select(form.findViewById(R.id.spinner_type), destination);
			// A spinner selection reaches its listener through the main looper, so idle lets the
			// form switch its location inputs before saving.
			idle();
			// validateAndSave is called directly, which keeps the form open and adds one row for
			// each destination.
			assertTrue(form.validateAndSave());
		}
		// Own Use and Scrap Yard write an empty location, and Site and Work Front write the two
		// parts joined as 7.250. Other Camp writes the selected camp, and Supplier, Sub-Contractor
		// and Other write the typed text.
		String[] locations = { "", "7.250", "Ramesh Traders", "ABC-002", "7.250", "", "Ramesh Traders",
				"Ramesh Traders" };
		List<String> rows = csv();
		for (int i = 0; i < locations.length; i++) {
			String[] row = rows.get(i + 1).split(",", -1);
			// Rows come back in the order they were saved, starting after the header at index 0.
			assertEquals(destinations[i], row[6]);
			assertEquals(destinations[i], locations[i], row[7]);
			assertEquals("Aggregate Mix", row[4]);
			assertEquals("GSB", row[5]);
		}
	}

	@Test
	public void typedCommasStayInTheirColumns() throws Exception {
		FormActivity form = openForm("Incoming", 6);
		fillAndPhotograph(form);
		select(form.findViewById(R.id.spinner_type), "Supplier");
		idle();
		type(form, R.id.et_loc, "Ramesh Traders, Guntur");
		// type appends, so the document field becomes INV-77, "B" once it is added to the INV-77
		// typed earlier.
		type(form, R.id.et_doc, ", \"B\"");
		assertTrue(form.validateAndSave());
		// A field holding a comma or a quote is wrapped in quotes, with inner quotes doubled:
		// INV-77, "B" becomes "INV-77, ""B""", which keeps the row's column count.
		assertTrue(csv().get(1), csv().get(1).contains(",Supplier,\"Ramesh Traders, Guntur\",AP09X1234,25,\"INV-77, \"\"B\"\"\","));
	}

	@Test
	public void typesWithoutGradesWriteTheirOwnGrade() throws Exception {
		FormActivity sand = openForm("Incoming", 5);
		// Sand has no grades, so its spinner is hidden and the type's own name is written as the
		// grade.
		assertEquals(View.GONE, sand.findViewById(R.id.spinner_grade).getVisibility());
		assertEquals("Sand", sand.gradeValue);
		FormActivity mixed = openForm("Outgoing", 8);
		// Mixed Material writes N/A as its grade and disables the quantity field.
		assertEquals("N/A", mixed.gradeValue);
		assertFalse(mixed.findViewById(R.id.et_qty).isEnabled());
	}

	@Test
	public void missingFieldsKeepTheFormOpen() throws Exception {
		FormActivity form = openForm("Incoming", 0);
		fillAndPhotograph(form);
		for (int field : new int[] { R.id.et_reg, R.id.et_qty, R.id.et_doc })
			((EditText) form.findViewById(field)).setText("");
		// Save then marks the registration series, number, quantity and document fields with their
		// messages.
		click(form, "Save");
		assertEquals("Series is mandatory", error(form, R.id.et_reg));
		assertEquals("Number is mandatory", error(form, R.id.et_regno));
		assertEquals("Quantity is mandatory", error(form, R.id.et_qty));
		assertEquals("Document Number is mandatory", error(form, R.id.et_doc));
		assertFalse(form.isFinishing());
		// A refused save creates no CSV at all, not even its header.
		assertFalse(card("ABCApp/consolidated.csv").exists());

		// Outgoing positions 6 and 8 need no quantity, and an empty one is written as 0.0.
		for (int position : new int[] { 6, 8 }) {
			FormActivity exempt = openForm("Outgoing", position);
			fillAndPhotograph(exempt);
			((EditText) exempt.findViewById(R.id.et_qty)).setText("");
			click(exempt, "Save");
			assertTrue(exempt.isFinishing());
			assertTrue(csv().get(csv().size() - 1).contains(",AP09X1234,0.0,INV-77,"));
		}
	}

	@Test
	public void anExistingCsvKeepsItsRows() throws Exception {
		File file = card("ABCApp/consolidated.csv");
		// An existing file is appended to, not rewritten with a new header.
		Files.write(file.toPath(), "header\nearlier row\n".getBytes());
		FormActivity form = openForm("Incoming", 6);
		fillAndPhotograph(form);
		// The options menu's Save has the same outcome as the Save button.
		shadowOf(form).clickMenuItem(R.id.Save);
		List<String> rows = csv();
		assertEquals(Arrays.asList("header", "earlier row"), rows.subList(0, 2));
		assertTrue(rows.get(2).startsWith("DemoUser,ABC-001,"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void discardAndHomeRemoveTheTransactionFolder() throws Exception {
		FormActivity form = openForm("Incoming", 1);
		// One photo is enough to create the transaction folder that discarding must remove.
		takePhoto(form, R.id.iv_doc);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The form's dialog appears after both back key events, and its negative button discards.
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Discarding deletes the transaction folder with its photo and returns RESULT_CANCELED.
		assertEquals(0, card("ABCApp/Incoming").list().length);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());

		FormActivity home = openForm("Outgoing", 2);
		takePhoto(home, R.id.iv_qty);
		// Home removes the folder the same way, without a dialog.
		shadowOf(home).clickMenuItem(R.id.Home);
		assertEquals(0, card("ABCApp/Outgoing").list().length);
		assertTrue(home.isFinishing());
	}

	@Test
	public void saveInTheBackDialogSavesTheForm() throws Exception {
		FormActivity form = openForm("Incoming", 2);
		fillAndPhotograph(form);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The positive button saves, which adds one row after the header.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, csv().size());
		assertTrue(form.isFinishing());
	}

	/** Opens a grid from the main menu, as DemoUser. */
	private static Activity openGrid(String mode) throws Exception {
		MainMenuActivity menu = login("DemoUser", "1111");
		click(menu, mode);
		// Incoming opens IncomingActivity, and any other mode is taken as Outgoing.
		Class<? extends Activity> type = mode.equals("Incoming") ? IncomingActivity.class : OutgoingActivity.class;
		return next(menu, type);
	}

	/** Taps a grid's cell; returns the form's intent that it started. */
	private static Intent tap(Activity grid, int position) {
		// The two grids use different view ids, chosen by the activity's class.
		GridView cells = grid.findViewById(grid instanceof IncomingActivity ? R.id.gridview : R.id.gridviewout);
		// getChildAt must return a view, so the position has to be one of the laid-out cells.
		cells.performItemClick(cells.getChildAt(position), position, 0);
		// The form is started for a result, so the intent is taken from the for-result queue.
		return shadowOf(grid).getNextStartedActivityForResult().intent;
	}

	private static FormActivity openForm(String mode, int position) throws Exception {
		// The form is built straight from the intent instead of being launched by the grid, so the
		// grid gets no result here.
		return Robolectric.buildActivity(FormActivity.class, tap(openGrid(mode), position)).setup().get();
	}

	private static void fillAndPhotograph(FormActivity form) throws Exception {
		fillAndPhotograph(form, true);
	}

	private static void fillAndPhotograph(FormActivity form, boolean photos) throws Exception {
		type(form, R.id.et_reg, "AP09X");
		type(form, R.id.et_regno, "1234");
		// Quantity is typed only where the type leaves the field enabled, which Mixed Material
		// does not.
		if (form.findViewById(R.id.et_qty).isEnabled())
			type(form, R.id.et_qty, "25");
		type(form, R.id.et_doc, "INV-77");
		if (photos)
			for (int slot : new int[] { R.id.iv_reg, R.id.iv_qty, R.id.iv_doc })
				takePhoto(form, slot);
	}

	/** Taps a photo slot and plays the camera: it writes a JPEG where it was asked to. */
	private static File takePhoto(FormActivity form, int slot) throws Exception {
		// Tapping a slot starts the camera for a result with an output file.
		form.findViewById(slot).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Every slot writes to the same temporary file under ABCAppTemp, which the form removes
		// after each result, as the photo test shows.
		assertEquals(card("ABCAppTemp/PhotoUtil/PhotoTemp.jpg"), output);
		// A flat grey 2048 by 1536 picture, larger than the 1024-wide copy the form keeps.
		BufferedImage image = new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 2048; x++)
			for (int y = 0; y < 1536; y++)
				image.setRGB(x, y, 0x808080);
		ImageIO.write(image, "jpg", output);
		// The OK result, sent after the file is written, makes the form read, scale and store the
		// picture.
		shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
		return output;
	}

	private static void type(FormActivity form, int field, String text) {
		EditText edit = form.findViewById(field);
		// Focus comes first so that focus changes, such as LocationTextWatcher's, start from this
		// field. append keeps the existing text and fires the text watchers.
		edit.requestFocus();
		edit.getText().append(text);
	}

	private static String error(FormActivity form, int field) {
		// Throws if the field shows no error, which fails the test.
		return ((EditText) form.findViewById(field)).getError().toString();
	}

	private static List<String> csv() throws Exception {
		// Reads the CSV as lines and throws if no save has created it.
		return Files.readAllLines(card("ABCApp/consolidated.csv").toPath());
	}

	private static List<String> sorted(String[] names) {
		// Sorts in place, since File.list returns names in no set order.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
