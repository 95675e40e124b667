/*
 * Preference that edits one integer in a dialog with a seek bar and stores the chosen number with
 * persistInt. The seek bar works in step indexes rather than values. onCreateDialogView maps the
 * stored value to a progress index and the listener shows the mapped value live. onDialogClosed
 * maps progress back and saves it only when OK is pressed. The summary comes from an optional
 * SummaryProvider, or else from the stored value with an optional unit.
 */
package dortazo.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dortazo.ime.telrezo.R;

public class SeekBarPreference extends DialogPreference {

	/**
	 * These public fields are read each time the dialog view is built, so changes apply the next
	 * time it opens. step must be non-zero because it divides the range.
	 */
	public int defaultValue = 0;
	public int minValue = 0;
	public int maxValue = 10;
	public int step = 1;
	public String unit;
	private SeekBar seekBar;
	private TextView textViewValue;
	private SummaryProvider summaryProvider;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.seek_bar_preference);		
	}

	public interface SummaryProvider {
		/**
		 * Get Summary for preference in settings.
		 * 
		 * @param pref
		 *            The preference to convert to summary
		 */
		String getCustomSummary(SeekBarPreference pref);

		/**
		 * Only call getCustomSummary if this returns true
		 */
		boolean hasCustomSummary(SeekBarPreference pref);
	}
	
	@Override
	protected View onCreateDialogView() {
		View v = super.onCreateDialogView();
		TextView textViewMax = (TextView) v.findViewById(R.id.TextViewMax);
		textViewMax.setText(String.valueOf(maxValue));

		TextView textViewMin = (TextView) v.findViewById(R.id.TextViewMin);
		textViewMin.setText(String.valueOf(minValue));

		textViewValue = (TextView) v.findViewById(R.id.TextViewValue);
		seekBar = (SeekBar) v.findViewById(R.id.SeekBar);
		// Progress counts steps from minValue. For example, min 1, max 10, step 2 gives a max
		// progress of 4, so the highest selectable value is 9 when the range is not a multiple of
		// step.
		seekBar.setMax((maxValue - minValue) / step);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textViewValue.setText(String.valueOf(getSeekBarValue()));
			}
		});

		// This is the reverse of getSeekBarValue. A stored value that falls between steps rounds
		// toward minValue: 6 with min 1 and step 2 becomes progress 2, which is shown as 5.
		int seekBarValue = (getValue() - minValue) / step;
		seekBar.setProgress(seekBarValue);
		// Progress 0 fires no change, so the label is set here too.
		textViewValue.setText(String.valueOf(getSeekBarValue()));

		return v;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		/*
		 * If OK is pressed, it means the seekbar value was changed => we save it
		 */
		if (positiveResult) {
			persistInt(getSeekBarValue());
			
			// Saving alone does not redraw the preference. notifyChanged makes the list re-read
			// getSummary so the new value shows.
			notifyChanged();
		}
	}

	public int getValue() {
		return getPersistedInt(defaultValue);
	}

	private int getSeekBarValue() {
		return seekBar.getProgress() * step + minValue;
	}

	@Override
	public CharSequence getSummary() {
		if (summaryProvider != null && summaryProvider.hasCustomSummary(this)) {
			return summaryProvider.getCustomSummary(this);
		} else if (unit != null) {
			return String.valueOf(getValue()) + unit;
		} else {
			return String.valueOf(getValue());
		}
	}

	public void setSummaryProvider(SummaryProvider summaryProvider) {
		this.summaryProvider = summaryProvider;
	}

	public SummaryProvider getSummaryProvider() {
		return summaryProvider;
	}
}
