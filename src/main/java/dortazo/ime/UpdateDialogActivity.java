/*
 * Shows one alert dialog that offers to open another app already on the device or, if it is
 * absent, to view its download page in whatever app handles the link. Only the positive button's
 * label and action depend on the install check made once in onCreate. Each button and any cancel
 * finish the activity, so it lasts only as long as the dialog.
 */
package dortazo.ime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import dortazo.ime.telrezo.R;

public class UpdateDialogActivity extends Activity {
	/**
	 * Returns false without starting anything when the package manager gives no launch intent for
	 * the package, for example when it is not installed or has no launcher entry.
	 */
	public static boolean launchInstalledApp (Context c) {
		boolean appIsLaunched = false;
		PackageManager pm = c.getPackageManager();
		Intent i = pm.getLaunchIntentForPackage("com.vng.inputmethod.labankey");
		if (i != null) {
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			c.startActivity(i);
			appIsLaunched = true;
		}
		return appIsLaunched;
	}

	/**
	 * The app counts as installed when getApplicationInfo succeeds; a NameNotFoundException leaves
	 * the result false.
	 */
	private static boolean isAppInstalled (Context c) {
		boolean appIsInstalled = false;
		PackageManager pm = c.getPackageManager();
		try {
			@SuppressWarnings("unused")
			ApplicationInfo info = pm.getApplicationInfo("com.vng.inputmethod.labankey", 0);
			appIsInstalled = true;
		} catch (NameNotFoundException e) {}
		return appIsInstalled;
	}

	/**
	 * When no activity can handle the view intent, nothing opens and the exception is dropped; the
	 * button handler still finishes the activity.
	 */
	public final void openDownloadPage () {
		Uri uri;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			uri = Uri.parse("http://l.123c.vn/d/labankey_gotv");
			intent.setData(uri);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.up_decision);
		// The check runs once, so installing the app while the dialog is open does not change the
		// button.
		if (!isAppInstalled(this)) {
			builder.setPositiveButton(R.string.up_positive_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					openDownloadPage();
					dialog.cancel();
					UpdateDialogActivity.this.finish();
				}
			});
		} else {
			builder.setPositiveButton(R.string.up_positive_button_open, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					launchInstalledApp(UpdateDialogActivity.this);
					dialog.cancel();
					UpdateDialogActivity.this.finish();
				}
			});
		}
		builder.setNegativeButton(R.string.up_negative_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				UpdateDialogActivity.this.finish();
			}
		});

		// Covers back presses and other dismissals that bypass the buttons, so the activity still
		// finishes.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				UpdateDialogActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
