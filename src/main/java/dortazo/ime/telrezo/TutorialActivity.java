/*
 * Guides the user through enabling and selecting this app's input method, and offers ways into its
 * settings screen and to hide this screen's launcher entry. Button clicks send the user to the
 * system input method settings, the system picker, the IMESettings activity or a confirmation
 * dialog. Whenever the window regains focus, such as after returning from settings or closing the
 * picker, refreshButtons re-reads the system state. It then puts a checkmark on each step already
 * done.
 */
package dortazo.ime.telrezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.util.List;

public class TutorialActivity extends Activity {
	private static final int DIALOG_REMOVE_LAUNCHER_ICON = 0;
	private static final int REQUEST_INPUT_METHOD_SETTINGS = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		setTitle(R.string.tutorial_description);
	}

	private void refreshButtons() {
		Button buttonEnableInputMethod = (Button) findViewById(R.id.buttonEnableInputMethod);
		Button buttonSelectInputMethod = (Button) findViewById(R.id.buttonSelectInputMethod);
		
		// Clear any earlier checkmark first, so a step that was undone since the last refresh
		// loses its mark.
		buttonEnableInputMethod.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				0, 0);
		buttonSelectInputMethod.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				0, 0);

		InputMethodInfo knIme = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> list = imm.getEnabledInputMethodList();
		for (InputMethodInfo im : list) {
			// The app's input method is recognised by its service class name matching IME. Only
			// enabled input methods are in this list, so a match means the first step is done.
			if (im.getServiceInfo().name.equals(IME.class.getName())) {
				knIme = im;
				buttonEnableInputMethod.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.checkmark, 0);
				break;
			}
		}

		// Selection is only checked when the input method is enabled. The system stores the
		// current default as an input method id string, which is compared here with this service's
		// id.
		if (knIme != null) {
			String id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);

			if (knIme.getId().equals(id)) {
				buttonSelectInputMethod
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.checkmark, 0);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Refresh only on gaining focus. Losing focus to the settings screen or the picker dialog
		// needs no update.
		if (hasFocus) {
			refreshButtons();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.buttonEnableInputMethod:
			startActivityForResult(new Intent(
					android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS),
					REQUEST_INPUT_METHOD_SETTINGS);
			break;
		case R.id.buttonSelectInputMethod:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
			break;
		case R.id.buttonSettings:
			this.startActivity(new Intent(getApplicationContext(),
					IMESettings.class));
			break;
		case R.id.buttonRemoveLauncherIcon:
			showDialog(DIALOG_REMOVE_LAUNCHER_ICON);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		// The activity's managed-dialog mechanism builds this dialog on the first showDialog with
		// this id. The OK button dismisses it before disabling the component.
		case DIALOG_REMOVE_LAUNCHER_ICON:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Chú ý");
			builder.setMessage(R.string.remove_launcher_icon_attention);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeLauncherIcon();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			d = builder.create();
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		
		return d;
	}

	private void removeLauncherIcon() {
		// Disables this activity's own component, so the system no longer offers it to be started.
		// DONT_KILL_APP keeps the running process alive.
		ComponentName componentToDisable = new ComponentName(
				getApplicationContext(), dortazo.ime.telrezo.TutorialActivity.class);

		getPackageManager().setComponentEnabledSetting(componentToDisable,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
