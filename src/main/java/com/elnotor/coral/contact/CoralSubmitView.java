/*
 * Shows a contact form of ten text fields and sends it to the server. Touching any field records
 * it in mEditText, so that a later tap on the root layout can hide the soft keyboard using that
 * field's window token. The submit button first runs validateFields, which needs a phone or an
 * email, and then submit, which builds the parameter map and starts a CACHE_POST request through
 * CoralAPIClient. The progress bar is shown when the request starts and hidden in the finish
 * listener, which shows an alert and, on success only, dismisses the form through the parent view.
 */
package com.elnotor.coral.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralObject;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralSubmitView extends CoralView implements View.OnClickListener,
		View.OnTouchListener {
	private RelativeLayout mRootRelativeLayout;

	private EditText mNameEditText;
	private EditText mSurnameEditText;
	private EditText mPatronymicEditText;
	private EditText mSexEditText;
	private EditText mBirthdayEditText;
	private EditText mAddressEditText;
	private EditText mPhoneEditText;
	private EditText mEmailEditText;

	private EditText mFromEditText;
	private EditText mToEditText;

	private Button mCloseButton;

	private Button mSubmitButton;
	private ProgressBar mProgressBar;

	/**
	 * Last EditText the user touched, set by onTouch. It stays null until a field is touched, and
	 * it is read only to get a window token for hiding the keyboard.
	 */
	private EditText mEditText;

	public CoralSubmitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralSubmitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralSubmitView(Context context) {
		super(context);
	}

	/**
	 * Calls super first, then looks up the views. All ten fields share this object as touch
	 * listener; the root layout and both buttons share it as click listener. The progress bar gets
	 * no listener.
	 */
	protected void initializeViews() {
		super.initializeViews();
		mRootRelativeLayout = (RelativeLayout) findViewById(R.id.root_relative_layout);
		mRootRelativeLayout.setOnClickListener(this);

		mNameEditText = (EditText) findViewById(R.id.name_edit_text);
		mNameEditText.setOnTouchListener(this);
		mSurnameEditText = (EditText) findViewById(R.id.surname_edit_text);
		mSurnameEditText.setOnTouchListener(this);
		mPatronymicEditText = (EditText) findViewById(R.id.patronymic_edit_text);
		mPatronymicEditText.setOnTouchListener(this);
		mSexEditText = (EditText) findViewById(R.id.sex_edit_text);
		mSexEditText.setOnTouchListener(this);
		mBirthdayEditText = (EditText) findViewById(R.id.birthday_edit_text);
		mBirthdayEditText.setOnTouchListener(this);
		mAddressEditText = (EditText) findViewById(R.id.address_edit_text);
		mAddressEditText.setOnTouchListener(this);
		mPhoneEditText = (EditText) findViewById(R.id.phone_edit_text);
		mPhoneEditText.setOnTouchListener(this);
		mEmailEditText = (EditText) findViewById(R.id.email_edit_text);
		mEmailEditText.setOnTouchListener(this);

		mFromEditText = (EditText) findViewById(R.id.from_edit_text);
		mFromEditText.setOnTouchListener(this);
		mToEditText = (EditText) findViewById(R.id.to_edit_text);
		mToEditText.setOnTouchListener(this);

		mCloseButton = (Button) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(this);
		mSubmitButton = (Button) findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing view identity against the three views registered in
		// initializeViews.
		if (v == mCloseButton) {
			getParentView().dismissCoralView();
		} else if (v == mSubmitButton) {
			if (validateFields()) {
				submit();
			}
		} else if (v == mRootRelativeLayout) {
			// If no field has been touched yet there is no window token to use, so the tap does
			// nothing.
			if (mEditText != null) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and
		// places the cursor as usual. The listener only records which field was touched.
		if (v instanceof EditText) {
			mEditText = (EditText) v;
		}
		return false;
	}

	/**
	 * Fails only when both email and phone are empty. For example, an empty phone with email "a@b"
	 * passes. On failure it shows a long toast and moves focus to the phone field.
	 */
	protected boolean validateFields() {
		boolean isValid = true;
		if (TextUtils.isEmpty(mEmailEditText.getText())
				&& TextUtils.isEmpty(mPhoneEditText.getText())) {
			Toast.makeText(getContext(),
					getResources().getString(R.string.submit_invalidate_error_message),
					Toast.LENGTH_LONG).show();
			mPhoneEditText.requestFocus();
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Each empty field is sent as a single space rather than left out, so the map always carries
	 * all ten keys: name, surname, patronymic, sex, birthday, address, phone, email, time_from and
	 * time_to.
	 */
	protected void submit() {
		mProgressBar.setVisibility(View.VISIBLE);
		Map<String, String> parameters = new HashMap<String, String>(10);
		if (TextUtils.isEmpty(mNameEditText.getText())) {
			parameters.put("name", " ");
		} else {
			parameters.put("name", mNameEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mSurnameEditText.getText())) {
			parameters.put("surname", " ");
		} else {
			parameters.put("surname", mSurnameEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mPatronymicEditText.getText())) {
			parameters.put("patronymic", " ");
		} else {
			parameters.put("patronymic", mPatronymicEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mSexEditText.getText())) {
			parameters.put("sex", " ");
		} else {
			parameters.put("sex", mSexEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mBirthdayEditText.getText())) {
			parameters.put("birthday", " ");
		} else {
			parameters.put("birthday", mBirthdayEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mAddressEditText.getText())) {
			parameters.put("address", " ");
		} else {
			parameters.put("address", mAddressEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mPhoneEditText.getText())) {
			parameters.put("phone", " ");
		} else {
			parameters.put("phone", mPhoneEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mEmailEditText.getText())) {
			parameters.put("email", " ");
		} else {
			parameters.put("email", mEmailEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mFromEditText.getText())) {
			parameters.put("time_from", " ");
		} else {
			parameters.put("time_from", mFromEditText.getText().toString());
		}
		if (TextUtils.isEmpty(mToEditText.getText())) {
			parameters.put("time_to", " ");
		} else {
			parameters.put("time_to", mToEditText.getText().toString());
		}

		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can parse
		// the reply as CoralGsonSimpleObject<CoralObject>. The listener then casts the reply to
		// that class to read getError.
		Type type = new TypeToken<CoralGsonSimpleObject<CoralObject>>() {
		}.getType();

		CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {

			@Override
			public void onFinish(Object responseObject, boolean serverError,
					boolean isFromCache) {
				// On a server error, or a reply that carries one, the form stays open with the
				// entries intact, so the user can submit again.
				if (serverError || ((CoralGsonSimpleObject<?>) responseObject).getError() != null) {
					// serverError is tested first, so the reply is cast and getError is read only
					// when no server error was flagged.
					CoralUtility.getInstance()
							.showAlertDialog(R.string.submit_server_error_message);
				} else {
					CoralUtility.getInstance().showAlertDialog(
							R.string.submit_server_succeed_message);
					// The form is dismissed only on success, after the success alert has been
					// requested.
					getParentView().dismissCoralView();
				}

				// The progress bar is hidden after both branches, so it never stays visible once a
				// reply arrives.
				mProgressBar.setVisibility(View.GONE);
			}
		};

		// The request uses the CACHE_POST mode and the "contact" argument, and it passes the map
		// built above together with the Gson type and the listener.
		CoralAPIClient.getInstance().startRequest(CoralAPIClient.CACHE_POST, TAG, "contact",
				parameters, type, finishListener);
	}
}
