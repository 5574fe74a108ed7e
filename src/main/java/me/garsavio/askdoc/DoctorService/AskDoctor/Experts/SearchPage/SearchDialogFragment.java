/*
 * Shows a search box dialog pinned to the top of the screen at full width, with the soft keyboard
 * forced open. When the keyboard's search action fires, the trimmed-of-nothing typed text goes to
 * a SearchDialogListener. An optional hint passed to the constructor replaces the layout's hint
 * only when it is non-empty.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.Experts.SearchPage;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.matdoctor.R;

/**
 * setSearchDialogListener must be called before the user searches. A dialog restored after a
 * recreation has no listener, so its search only closes it.
 */
public class SearchDialogFragment extends DialogFragment {
	
	private EditText mTextContent;
	private SearchDialogListener mSearchDialogListener;
	private String mSearchHint = null;
	
	public SearchDialogFragment() {
		this(null);
	}

	/**
	 * The hint lives only in a field, so a dialog rebuilt through the no-argument constructor has
	 * a null hint and keeps the layout's own hint.
	 */
	public SearchDialogFragment(String searchHint) {
		super();
		
		mSearchHint = searchHint;
	}
	
	public interface SearchDialogListener {
		public void startSearch(String searchString);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cyDialogTheme_Fix);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The dialog already exists when onCreateView runs, so its window is positioned and sized
		// here, before the content view is returned.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		View view = inflater.inflate(R.layout.dialog_experts_search, container);
		mTextContent = (EditText) view.findViewById(R.id.experts_search_text_content);
		if (!TextUtils.isEmpty(mSearchHint)) {
			mTextContent.setHint(mSearchHint);
		}
		mTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
		
		return view;
	}
	
	public void setSearchDialogListener(SearchDialogListener listener) {
		mSearchDialogListener = listener;
	}

	private void startSearch() {
		String searchString = mTextContent.getText().toString();
		// Whitespace-only text passes this check, since TextUtils.isEmpty tests only for null and
		// zero length. Truly empty input leaves the dialog open.
		if (!TextUtils.isEmpty(searchString)) {
			this.dismiss();
			if (mSearchDialogListener != null) {
				mSearchDialogListener.startSearch(searchString);
			}
		}
	}
}
