package dortazo.ime;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dortazo.ime.telrezo.R;

/**
 * The suggestion strip: the words in a row, each a TextView; a tap on a word hands it to the
 * service. The selected word is drawn bold in the recommended colour.
 */
public class CandidateView extends LinearLayout {

    private LatinIME mService;
    private final List<CharSequence> mSuggestions = new ArrayList<CharSequence>();
    private int mSelectedIndex = -1;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setService(LatinIME service) {
        mService = service;
    }

    /**
     * Shows the words. The first word is selected, unless it is a typed word that is no valid
     * word and others follow (haveMinimalSuggestion): then the second. Completions are shown
     * like any other words.
     */
    public void setSuggestions(List<CharSequence> suggestions, boolean completions,
            boolean typedWordValid, boolean haveMinimalSuggestion) {
        clear();
        if (suggestions != null) {
            mSuggestions.addAll(suggestions);
        }
        if (!mSuggestions.isEmpty()) {
            mSelectedIndex = !typedWordValid && haveMinimalSuggestion && mSuggestions.size() > 1
                    ? 1 : 0;
        }
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mSuggestions.size(); i++) {
            final int index = i;
            final CharSequence word = mSuggestions.get(i);
            final TextView view = new TextView(getContext());
            view.setText(word);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            view.setPadding(padding, 0, padding, 0);
            view.setGravity(android.view.Gravity.CENTER);
            if (i == mSelectedIndex) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
                view.setTextColor(getResources().getColor(R.color.candidate_recommended));
            } else {
                view.setTextColor(getResources().getColor(R.color.candidate_normal));
            }
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mService != null) {
                        mService.pickSuggestionManually(index, word);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public List<CharSequence> getSuggestions() {
        return mSuggestions;
    }

    /** The index of the selected word, -1 when the strip is empty. */
    public int getSelectedItemIndex() {
        return mSelectedIndex;
    }

    public void clear() {
        mSuggestions.clear();
        mSelectedIndex = -1;
        removeAllViews();
    }
}
