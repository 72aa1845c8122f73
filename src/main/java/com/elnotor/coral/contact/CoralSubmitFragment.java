/*
 * Collects a person's details, contact channels and a preferred from–to time, then posts them to
 * the "contact" endpoint through CoralAPIClient. onTouch consumes touches on the sex, birthday,
 * from and to fields and opens a list, date or time dialog, whose choice is written back into the
 * field as text. Submit first runs validateFields, which requires a phone or an email, and then
 * submit sends every field, with empty ones sent as a single space. Tapping the background hides
 * the keyboard for the last touched field. Close, or a successful send, dismisses the fragment.
 */
package com.elnotor.coral.contact;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralObject;
import com.elnotor.coral.utility.CoralUtility;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralSubmitFragment extends CoralBaseFragment implements View.OnClickListener, View.OnTouchListener {
    private RelativeLayout mRootRelativeLayout;
    private Button mCloseButton;
    private Button mSubmitButton;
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
    /**
     * Last EditText touched; a background tap uses its window token to hide the soft keyboard. It
     * stays null until a field is touched.
     */
    private EditText mEditText;
    /**
     * The birthday, from and to calendars are created the first time their dialog opens, starting
     * at the current date and time. They hold the last picked value, which updateDateForEditText
     * and updateTimeForEditText format.
     */
    private Calendar mBirthdayCalendar;
    private DatePickerDialog mBirthdayDialog;
    private Calendar mFromCalendar;
    private Calendar mToCalendar;
    /**
     * Set while the sex list is open, so repeated touch events on the field don't open more
     * dialogs; it is cleared by an item choice or a cancel.
     */
    private boolean mSexDialogShowed;
    /**
     * Loaded from resources on the first show. The chosen entry is written verbatim into the field
     * and later sent as the sex parameter.
     */
    private String[] mSexes;
    private AlertDialog.Builder mSexDialog;
    private ProgressBar mProgressBar;
    private TimePickerDialog mFromDialog;
    private TimePickerDialog mToDialog;

    @Override
    protected void initializeViews(View rootView) {
        super.initializeViews(rootView);
        mRootRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.root_relative_layout);
        mRootRelativeLayout.setOnClickListener(this);
        mNameEditText = (EditText) rootView.findViewById(R.id.name_edit_text);
        mNameEditText.setOnTouchListener(this);
        mSurnameEditText = (EditText) rootView.findViewById(R.id.surname_edit_text);
        mSurnameEditText.setOnTouchListener(this);
        mPatronymicEditText = (EditText) rootView.findViewById(R.id.patronymic_edit_text);
        mPatronymicEditText.setOnTouchListener(this);
        mSexEditText = (EditText) rootView.findViewById(R.id.sex_edit_text);
        mSexEditText.setOnTouchListener(this);
        mBirthdayEditText = (EditText) rootView.findViewById(R.id.birthday_edit_text);
        mBirthdayEditText.setOnTouchListener(this);
        mAddressEditText = (EditText) rootView.findViewById(R.id.address_edit_text);
        mAddressEditText.setOnTouchListener(this);
        mPhoneEditText = (EditText) rootView.findViewById(R.id.phone_edit_text);
        mPhoneEditText.setOnTouchListener(this);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edit_text);
        mEmailEditText.setOnTouchListener(this);
        mFromEditText = (EditText) rootView.findViewById(R.id.from_edit_text);
        mFromEditText.setOnTouchListener(this);
        mToEditText = (EditText) rootView.findViewById(R.id.to_edit_text);
        mToEditText.setOnTouchListener(this);
        mCloseButton = (Button) rootView.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(this);
        mSubmitButton = (Button) rootView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseButton) {
            // Close discards the form without sending.
            dismissCoralFragment(null, false);
        } else if (v == mSubmitButton){
            // Nothing is sent unless a phone or an email is filled in; validateFields shows the
            // message itself.
            if (validateFields()) {
                submit();
            }
        } else if (v == mRootRelativeLayout) {
            // Hides the keyboard only once a field has been touched, because the window token
            // comes from that field.
            if (mEditText != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void updateOrientation(boolean isPortrait) {
        super.updateOrientation(isPortrait);
        mRootRelativeLayout.setBackgroundResource(isPortrait?  R.drawable.ic_background_present_portrait : R.drawable.ic_background_present);
    }

    protected void showSexDialog() {
        // The builder and item list are built once and reused by later calls; each show() creates
        // a new dialog from the same builder.
        if (mSexes == null) {
            mSexes = getResources().getStringArray(R.array.sexes_submit);
            mSexDialog = new AlertDialog.Builder(getActivity());
            mSexDialog.setItems(mSexes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSexDialogShowed = false;
                    // which indexes mSexes in the order the items were given, so the field
                    // receives the exact label chosen.
                    mSexEditText.setText(mSexes[which]);
                }
            });
            mSexDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSexDialogShowed = false;
                }
            });
        }
        mSexDialog.show();
    }

    protected void showDatePickerDialog(EditText ed) {
        if (ed == mBirthdayEditText) {
            if (mBirthdayCalendar == null) {
                mBirthdayCalendar = Calendar.getInstance();
                // The dialog is built once, starting at today's date; later touches show the same
                // dialog instance again.
                mBirthdayDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mBirthdayCalendar.set(Calendar.YEAR, year);
                        mBirthdayCalendar.set(Calendar.MONTH, monthOfYear);
                        mBirthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Formats the calendar, not the raw picker values, so the field text
                        // always matches mBirthdayCalendar.
                        updateDateForEditText(mBirthdayEditText);
                    }
                }, mBirthdayCalendar.get(Calendar.YEAR), mBirthdayCalendar.get(Calendar.MONTH), mBirthdayCalendar.get(Calendar.DAY_OF_MONTH));
            }
            mBirthdayDialog.show();
        }
    }

    protected void showTimePickerDialog(EditText ed) {
        if (ed == mToEditText) {
            if (mToCalendar == null) {
                mToCalendar = Calendar.getInstance();
                mToDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        mToCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mToCalendar.set(Calendar.MINUTE, minute);
                        updateTimeForEditText(mToEditText);
                    }
                }, mToCalendar.get(Calendar.HOUR_OF_DAY), mToCalendar.get(Calendar.MINUTE), false);
            }
            mToDialog.show();
        } else if (ed == mFromEditText) {
            if (mFromCalendar == null) {
                mFromCalendar = Calendar.getInstance();
                mFromDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        mFromCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mFromCalendar.set(Calendar.MINUTE, minute);
                        updateTimeForEditText(mFromEditText);
                    }
                }, mFromCalendar.get(Calendar.HOUR_OF_DAY), mFromCalendar.get(Calendar.MINUTE), false);
            }
            mFromDialog.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean ret = false;
        // Any touched EditText is remembered, plain text fields included, for the keyboard hiding
        // in onClick.
        if (v instanceof EditText) {
            mEditText = (EditText) v;
        }
        // Returning true for picker fields consumes the touch, so the field never handles it and
        // its keyboard stays closed; all other fields return false and behave normally.
        if (v == mToEditText) {
            showTimePickerDialog(mToEditText);
            ret = true;
        } else if (v == mFromEditText) {
            showTimePickerDialog(mFromEditText);
            ret = true;
        } else if (v == mBirthdayEditText) {
            showDatePickerDialog(mBirthdayEditText);
            ret = true;
        } else if (v == mSexEditText) {
            // Touch listeners fire for every motion event of a gesture, so the flag stops one tap
            // from opening several lists.
            if (!mSexDialogShowed) {
                mSexDialogShowed = true;
                showSexDialog();
            }
            ret = true;
        }

        return ret;
    }

    protected void updateTimeForEditText(EditText ed) {
        // 24-hour output: 9:05 PM picked in the dialog becomes "21:05", and 9:05 AM becomes
        // "09:05".
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar calendar = null;
        if (ed == mFromEditText) {
            calendar = mFromCalendar;
        } else if (ed == mToEditText) {
            calendar = mToCalendar;
        }
        // Fields other than from and to leave calendar null, and their text is not changed.
        if (calendar != null) {
            ed.setText(sf.format(calendar.getTime()));
        }
    }

    protected void updateDateForEditText(EditText ed) {
        // The month abbreviation follows the device locale. For example, 3 March 1990 shows as "03
        // Mar 1990" in an English locale, and submit sends this text as the birthday.
        SimpleDateFormat sf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar calendar = null;
        if (ed == mBirthdayEditText) {
            calendar = mBirthdayCalendar;
        }
        if (calendar != null) {
            ed.setText(sf.format(calendar.getTime()));
        }
    }

    protected boolean validateFields() {
        boolean ret = true;
        // The only rule is that email or phone must be non-empty; every other field may stay
        // blank.
        if (TextUtils.isEmpty(mEmailEditText.getText()) && TextUtils.isEmpty(mPhoneEditText.getText())) {
            String message = getResources().getString(R.string.submit_invalidate_error_message);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            ret = false;
            // Focus moves to phone as the field to fill in.
            mPhoneEditText.requestFocus();
        }
        return ret;
    }

    protected void submit() {
        // Stays visible until the listener runs, whatever the outcome.
        mProgressBar.setVisibility(View.VISIBLE);
        // The capacity of 10 matches the ten keys put below.
        Map<String, String> parameters = new HashMap(10);
        if (TextUtils.isEmpty(mNameEditText.getText())) {
            // Empty fields are sent as a single space rather than left out, so all ten keys are
            // always present.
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
        // The response is parsed as CoralGsonSimpleObject<CoralObject>, and only its error is
        // inspected.
        Type type = new TypeToken<CoralGsonSimpleObject<CoralObject>>(){}.getType();
        CoralAPIClient.FinishListener listener = new CoralAPIClient.FinishListener() {
            @Override
            public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {
                // A server error, or an error in the parsed body, shows the failure alert and
                // keeps the form open. Otherwise the success alert shows and the fragment is
                // dismissed.
                if (serverError || ((CoralGsonSimpleObject<?>) responseObject).getError() != null) {
                    CoralUtility.getInstance().showAlertDialog(R.string.submit_server_error_message);
                } else {
                    CoralUtility.getInstance().showAlertDialog(R.string.submit_server_succeed_message);
                    dismissCoralFragment(null, false);
                }
                mProgressBar.setVisibility(View.GONE);
            }
        };
        // CACHE_POST goes in the same first argument where CoralContactView passes its six-hour
        // value.
        CoralAPIClient.getInstance().startRequest(CoralAPIClient.CACHE_POST, TAG, "contact", parameters, type, listener);
    }
}
