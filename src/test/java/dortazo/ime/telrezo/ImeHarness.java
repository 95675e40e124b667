package dortazo.ime.telrezo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import dortazo.ime.CandidateView;
import dortazo.ime.KNKeyboardView;
import dortazo.ime.KeyboardSwitcher;

/**
 * Plays Android for IME under Robolectric: starts the service in a real EditText of a plain
 * Activity, touches the soft keyboard's keys and reads the field. Tests that close the keyboard
 * add {@link SystemHidesIme} to their shadows.
 */
public class ImeHarness {
	public static final int TEXT = InputType.TYPE_CLASS_TEXT;

	public final IME ime;
	public final EditText edit;

	/** Sets preferences (key, value pairs) before IME starts, then starts it in a field of inputType. */
	public ImeHarness(int inputType, Object... prefs) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < prefs.length; i += 2) {
			Object value = prefs[i + 1];
			if (value instanceof Boolean)
				editor.putBoolean((String) prefs[i], (Boolean) value);
			else if (value instanceof Integer)
				editor.putInt((String) prefs[i], (Integer) value);
			else
				editor.putString((String) prefs[i], (String) value);
		}
		editor.commit();

		ime = Robolectric.setupService(IME.class);
		ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).setup();
		edit = new EditText(ac.get());
		ac.get().setContentView(edit);
		ac.windowFocusChanged(true);
		edit.requestFocus();
		startField(inputType);
		ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		ime.showWindow(true);
		ShadowLooper.idleMainLooper();
	}


	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Moves IME to a new, empty field of the given input type, as when the user enters another field. */
	public void startField(int inputType) {
		edit.setText("");
		edit.setInputType(inputType);
		EditorInfo ei = new EditorInfo();
		InputConnection ic = edit.onCreateInputConnection(ei);
		ime.onCreateInputMethodInterface().startInput(ic, ei);
		ShadowLooper.idleMainLooper();
	}

	public String text() {
		return edit.getText().toString();
	}

	public KeyboardSwitcher switcher() {
		return ReflectionHelpers.getField(ime, "mKeyboardSwitcher");
	}

	public KNKeyboardView keyboardView() {
		return switcher().getInputView();
	}

	/** The key with this code (a character's code for letters), or the one with this label. */
	public Keyboard.Key key(Object codeOrLabel) {
		for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
			if (codeOrLabel instanceof Integer ? key.codes[0] == (Integer) codeOrLabel
					: key.label != null && key.label.toString().equals(codeOrLabel))
				return key;
		}
		throw new AssertionError("no key " + codeOrLabel);
	}

	/** Taps the keys of the characters, e.g. "vieetj ". */
	public void type(String chars) {
		for (char c : chars.toCharArray())
			tap((int) c);
	}

	/** Taps the key with this code or label. */
	public void tap(Object codeOrLabel) {
		Keyboard.Key key = key(codeOrLabel);
		touch(MotionEvent.ACTION_DOWN, key, 0);
		touch(MotionEvent.ACTION_UP, key, 0);
	}

	/** Holds the key past the long-press timeout, then lets it go. */
	public void longPress(Object codeOrLabel) {
		Keyboard.Key key = key(codeOrLabel);
		touch(MotionEvent.ACTION_DOWN, key, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(MotionEvent.ACTION_UP, key, 0);
	}

	/** Drags the key sideways by dx pixels and lets it go. */
	public void drag(Object codeOrLabel, int dx) {
		Keyboard.Key key = key(codeOrLabel);
		touch(MotionEvent.ACTION_DOWN, key, 0);
		touch(MotionEvent.ACTION_MOVE, key, dx / 2);
		touch(MotionEvent.ACTION_MOVE, key, dx);
		touch(MotionEvent.ACTION_UP, key, dx);
	}

	private void touch(int action, Keyboard.Key key, int dx) {
		KNKeyboardView view = keyboardView();
		float verticalCorrection = ReflectionHelpers.getField(view, "mVerticalCorrection");
		float x = key.x + key.width / 2 + view.getPaddingLeft() + dx;
		float y = key.y + key.height / 2 + view.getPaddingTop() - verticalCorrection;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	public CandidateView strip() {
		return ReflectionHelpers.getField(ime, "mCandidateView");
	}

	/** Taps the word in the suggestion strip. */
	public void pick(String word) {
		ViewGroup strip = strip();
		for (int i = 0; i < strip.getChildCount(); i++) {
			View child = strip.getChildAt(i);
			if (((TextView) child).getText().toString().equals(word)) {
				child.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + word + " in " + strip().getSuggestions());
	}

	/** Android's answer to the IME asking to hide itself: it hides the IME's window. */
	@Implements(InputMethodService.class)
	public static class SystemHidesIme extends ShadowService {
		@RealObject
		private InputMethodService realService;

		@Implementation
		protected void requestHideSelf(int flags) {
			realService.hideWindow();
		}
	}
}
