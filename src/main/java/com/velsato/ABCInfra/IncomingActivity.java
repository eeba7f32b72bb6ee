/*
 * Shows a grid of incoming material types, and picking one opens FormActivity through
 * MaterialPickListener. One Intent is built in advance and reused for every pick, carrying the
 * user name, password and camp ID copied from this screen's extras. When a result for request code
 * 1 comes back as RESULT_OK, this screen finishes too, so after a saved form the user returns past
 * the grid.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

public class IncomingActivity extends BaseActivity {
	protected TextView titleView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Any other result leaves the grid open so another material can be picked.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.gridview);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			titleView = (TextView) findViewById(R.id.tv_title);
			titleView.setText(getString(R.string.incoming));

			GridView gridview = (GridView) findViewById(R.id.gridview);
			gridview.setAdapter(new MaterialIconAdapter(this, 1));
			// MaterialPickListener adds From and MaterialType, which FormActivity reads, at each pick.
			Intent iMaterialIntent = new Intent(this, FormActivity.class); // One
																			// generic
																			// intent
			Bundle userBundle = getIntent().getExtras();
			iMaterialIntent.putExtra("UserName",
					userBundle.getString("UserName"));
			iMaterialIntent.putExtra("Password",
					userBundle.getString("Password"));
			iMaterialIntent
			.putExtra("CampID", userBundle.getString("CampID"));
			gridview.setOnItemClickListener(new MaterialPickListener(this,
					iMaterialIntent));
		} catch (Exception e) {
			// A failure during setup is only printed, and the screen stays with whatever was built
			// before the failure.
			System.out.println("Message::: " + e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen at once, with no confirmation, before the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// ===========================================================
	// This method handles the menu bar options
	// ===========================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared and inflated again each time, so the Home item appears only once.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.common_menu, menu);
		menu.close();
		return true;
	}
}
