/*
 * Creates or removes a PIN on one screen, depending on whether PinCodeManager reports a PIN as
 * enabled. With no PIN, onInputPin collects the code twice in pinCode1 and pinCode2 and stores it
 * only when both match. With a PIN, one correct entry clears it. Either success finishes the
 * hosting activity; the forget link, shown only when a PIN exists, leads to login.
 */
package me.garsavio.base.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.view.PinCodeInputView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.datamanager.PinCodeManager;

public class PinCodeDialogFragment extends DialogFragment implements
		PinCodeInputView.PinInputListener {

	private View forgetPinView;
	private PinCodeInputView inputView;
	private String pinCode1;
	private String pinCode2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater li = getActivity().getLayoutInflater();

		View contentView = li.inflate(R.layout.fragment_pin_code, null);
		forgetPinView = contentView.findViewById(R.id.forget_pin);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The input view gets this fragment as its listener, so each completed entry arrives in
		// onInputPin.
		inputView = new PinCodeInputView(getActivity(), this);

		inputView.reset();
		// The input is shown 200 ms later on the main looper, after the fragment's views are in
		// place.
		new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				inputView.showInput();
			}
		}, 200);

		forgetPinView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onForgetPin();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the hint and the forget link follow the currently stored
		// state.
		if (PinCodeManager.isPinCodeEnabled(getActivity())) {
			forgetPinView.setVisibility(View.VISIBLE);
			inputView.setHint(R.string.pincode_empty);
		} else {
			inputView.setHint(R.string.pin_code_hint);
			forgetPinView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onInputPin(String pin) {
		if (PinCodeManager.isPinCodeEnabled(getActivity())) {
			if (PinCodeManager.checkPinCode(pin)) {
				// Setting null removes the stored PIN.
				PinCodeManager.setPinCode(getActivity(), null);
				getActivity().finish();
				Toast.makeText(getActivity(), "删除密码成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A wrong PIN clears the entry and shows an error hint; retries are not limited
				// here.
				inputView.reset();
				inputView.setHint(R.string.pin_code_err);
			}
		} else {

			// The first entry is held in pinCode1; the next one is compared against it.
			if (pinCode1 == null) {
				pinCode1 = pin;
				inputView.reset();
				inputView.setHint(R.string.set_pin_code_hint_2);
			} else if (pinCode2 == null) {
				pinCode2 = pin;
				if (pinCode1.equals(pinCode2)) {
					PinCodeManager.setPinCode(getActivity(), pinCode1);
					PinCodeManager.skipOnce();
					PinCodeManager.disableForceCheckPin();
					inputView.reset();
					getActivity().finish();
					Toast.makeText(getActivity(), "创建密码成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					// On a mismatch both entries are cleared, so the user starts again from the
					// first entry.
					pinCode1 = null;
					pinCode2 = null;
					inputView.reset();
					inputView.setHint(R.string.error_pin_code_hint);
				}
			}
		}
	}

	public static interface PinCodeDialogListener {
		public void onForgetPin();

		public void onSetPinCode(String pinCode);
	}

	private void onForgetPin() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.forget_pin_code_title)
				.setMessage(R.string.forget_pin_code_msg)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the login action with request code REQCODE_LOGIN and extra "j8"
						// set to true; the result goes to the activity rather than to this
						// fragment.
						NV.or(getActivity(),
								RequestCode.REQCODE_LOGIN,
								"me.garsavio.GarsavioIntent.ACTION_LOGIN",
								"j8", true);

					}
				}).show();
	}
}
