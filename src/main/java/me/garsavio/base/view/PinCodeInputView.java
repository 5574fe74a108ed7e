/*
 * Drives a four-box PIN entry: each box takes one character, typing moves focus forward, and DEL
 * moves it back. A character entered in the fourth box sends the joined text to a
 * PinInputListener. Both constructors look up the same four EditTexts and the tip TextView by
 * fixed ids, then call initialize. That method attaches one shared key listener and a text watcher
 * to each box. The move helpers find neighbours by comparing against the four fields, and reset
 * and showInput let the owner restart entry and open the keyboard.
 */
package me.garsavio.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.matdoctor.R;

public class PinCodeInputView {

	private EditText pin1;
	private EditText pin2;
	private EditText pin3;
	private EditText pin4;
	private TextView tips;
	
	/**
	 * Receives the joined PIN from submitPin each time the fourth box gets a character while it
	 * has focus.
	 */
	private PinInputListener inputListener;
	
	public interface PinInputListener {
		void onInputPin(String pinString);
	}
	
	public PinCodeInputView(Activity parentView, PinInputListener listener) {
		inputListener = listener;
		
		pin1 = (EditText) parentView.findViewById(R.id.pincode_input_1);
		pin2 = (EditText) parentView.findViewById(R.id.pincode_input_2);
		pin3 = (EditText) parentView.findViewById(R.id.pincode_input_3);
		pin4 = (EditText) parentView.findViewById(R.id.pincode_input_4);
		
		tips = (TextView) parentView.findViewById(R.id.pincode_tips);
		
		initialize();
	}

	public PinCodeInputView(Dialog parentView, PinInputListener listener) {
		inputListener = listener;
		
		pin1 = (EditText) parentView.findViewById(R.id.pincode_input_1);
		pin2 = (EditText) parentView.findViewById(R.id.pincode_input_2);
		pin3 = (EditText) parentView.findViewById(R.id.pincode_input_3);
		pin4 = (EditText) parentView.findViewById(R.id.pincode_input_4);
		
		tips = (TextView) parentView.findViewById(R.id.pincode_tips);
		initialize();
	}
	
	private void initialize() {
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				EditText edit = (EditText) view;
				boolean consumed = false;
				
				// Only the key-down of DEL is consumed. With text, the field is cleared and focus
				// steps back. When already empty, focus steps back and the previous field is
				// cleared too. pin1 has no previous field.
				if (keyCode == KeyEvent.KEYCODE_DEL &&
						event.getAction() == KeyEvent.ACTION_DOWN) {
					// key deleted
					consumed = true;
					
					if (edit.getText().length() > 0) {
						edit.setText("");
						moveToPrevInput(edit);
					} else {
						moveToPrevInput(edit, true);
					}
				}
				
				return consumed;
			}
		};
		
		EditText editArr[] = {pin1, pin2, pin3, pin4};
		
		for (final EditText edit : editArr) {
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Keeps each box to one character by dropping the first one; the setText calls
					// re-enter this watcher. For example, a box holding 3 that gets 7 typed after
					// it ends up holding 7. That second pass has length 1, so a focused box then
					// moves on or submits.
					if (s.length() > 1) {
						edit.setText("");
						edit.setText(s.subSequence(1, s.length()));
					} else if (edit.hasFocus() && s.length() == 1) {
						if (edit == pin4) {
							submitPin();
						} else {
							moveToNextInput(edit);
						}
					}
				}
			});
			edit.setOnKeyListener(keyListener);
		}
	}
	
	private void moveToNextInput(View view) {
		EditText edit = null;
		
		// pin4 has no next box, so focus stays where it is. Otherwise the cursor goes to the end
		// of the target's text.
		if (view == pin1) {
			edit = pin2;
		} else if (view == pin2) {
			edit = pin3;
		} else if (view == pin3) {
			edit = pin4;
		}
		
		if (edit != null) {
			edit.requestFocus();
			edit.setSelection(edit.getText().length());
		}
	}

	private void moveToPrevInput(View view) {
		moveToPrevInput(view, false);
	}

	/**
	 * The flag clears the previous box, the one gaining focus, not the box the key came from. pin1
	 * has no previous box, so nothing happens there.
	 */
	private void moveToPrevInput(View view, boolean clearCurrInput) {
		EditText edit = null;
		
		if (view == pin2) {
			edit = pin1;
		} else if (view == pin3) {
			edit = pin2;
		} else if (view == pin4) {
			edit = pin3;
		}
		
		if (edit != null) {
			if (clearCurrInput) {
				edit.setText("");
			}
			edit.requestFocus();
			edit.setSelection(edit.getText().length());
		}
	}
	
	/**
	 * Clearing fires each watcher with empty text, which neither moves focus nor submits.
	 */
	public void reset() {
		pin1.setText("");
		pin2.setText("");
		pin3.setText("");
		pin4.setText("");
		
		pin1.requestFocus();
	}
	
	public void setHint(int resId) {
		tips.setText(resId);
	}
	
	private void submitPin() {
		// Each box holds at most one character after its watcher runs, so the result has up to
		// four. Empty boxes add nothing: if only pin4 holds 5, the result is "5".
		String pin = pin1.getText().toString() +
				pin2.getText() + 
				pin3.getText() +
				pin4.getText();
		
		inputListener.onInputPin(pin);
	}
	
	public void showInput() {
		InputMethodManager imm = (InputMethodManager)
				pin1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.showSoftInput(pin1, 0);
	}
}
