/*
 * Shows the login form, remembers its two fields in shared preferences when the remember-me toggle
 * is on, and checks the trimmed entries against one fixed name and password pair before telling
 * the host activity to move on. onCreateView runs init, which restores saved values, and then
 * listener, which wires every widget. The text, focus and cross handlers share the one SnackBar
 * field, and each of them clears any bar that is showing. Every step that leaves this screen goes
 * through the FragmentCallbacks host that onAttach stores.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belrinix.dikeinspection.MainActivity;
import com.belrinix.dikeinspection.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.util.SharedPreferenceKeys;
import com.gallarel.app.dikeinspection.util.SharedPreferenceUtility;

public class Login_fragment extends Fragment {
	/*********** Class variables declaration starts *********/
	private EditText etEmail, etPassword;
	private Button btnSubmit, btnContactUs;
	private LinearLayout llEmailCross, llPasswordCross;
	private String strValidationMessage;
	/**
	 * Written only by isValid, which sets this flag and the message above on every call before it
	 * reads them.
	 */
	private boolean isValidationSuccess;
	private ToggleButton tbRememberMe; 
	/**
	 * Holds the bar most recently built by showSnackbar. It stays null until the first message,
	 * which is why closeSnackbar checks it.
	 */
	private SnackBar mSnackBar;
	/**
	 * Cast from the host in onAttach, so the host activity must implement FragmentCallbacks or
	 * attaching throws ClassCastException.
	 */
	private FragmentCallbacks callback;
	/*********** Class variables declaration ends *********/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login, null);
		// The restore in init runs before any listener exists. Because of that, setting the toggle
		// and the saved text does not start the toggle's save handler or the text watchers.
		this.init(view);
		this.listener(view);
		return view;
	}

	private void init(View view) {
		// Keeps the soft keyboard closed when the screen opens, even if a field gets focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		etEmail = (EditText) view.findViewById(R.id.login_etEmail);
		etPassword = (EditText) view.findViewById(R.id.login_etPassword);
		btnSubmit = (Button) view.findViewById(R.id.login_btnSubmit);
		btnContactUs=(Button)view.findViewById(R.id.login_btnContactUs);
		llEmailCross = (LinearLayout) view.findViewById(R.id.login_email_cross);
		llPasswordCross = (LinearLayout) view.findViewById(R.id.login_password_cross);
		tbRememberMe=(ToggleButton)view.findViewById(R.id.tbRememberMe);
		
		// A fresh SharedPreferenceUtility is built for each read. Both fields are filled only when
		// the flag is true, and a missing key reads as an empty string.
		if (new SharedPreferenceUtility(getActivity())
				.getMyPreferenceValue().getBoolean("rememberme", false)) {
			tbRememberMe.setChecked(true);
			etEmail.setText(new SharedPreferenceUtility(getActivity())
					.getMyPreferenceValue().getString(
							SharedPreferenceKeys.LOGIN_EMAIL_ID, ""));
			etPassword.setText(new SharedPreferenceUtility(getActivity())
					.getMyPreferenceValue().getString(
							SharedPreferenceKeys.LOGIN_PASSWORD, ""));
		}
		else
			tbRememberMe.setChecked(false);
	}

	private void listener(View mainview) {
		// Saves the field text as it is at the moment the toggle changes. Edits made after that
		// are stored only by a successful submit.
		tbRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferenceUtility spu=new SharedPreferenceUtility(getActivity());
				if(isChecked){
					spu.saveMyPreferences("rememberme", true);
					spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_EMAIL_ID, etEmail.getText().toString());
					spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_PASSWORD, etPassword.getText().toString());
				}
				else{
					spu.saveMyPreferences("rememberme", false);
					spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_EMAIL_ID, "");
					spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_PASSWORD, "");
				}
			}
		});
		
		etEmail.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Runs after each edit, including setText("") from the cross, so the cross shows only
			// while the field has text.
			public void afterTextChanged(Editable arg0) {
				showCrossBesideEmail();
				closeSnackbar();
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable arg0) {
				closeSnackbar();
				showCrossBesidePassword();
			}
		});

		// When email gains focus the password cross goes GONE. When email loses focus the password
		// cross is shown again according to its text, so only the unfocused field keeps a cross.
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				closeSnackbar();
				if (hasFocus) {
					llPasswordCross.setVisibility(View.GONE);
				} else {
					showCrossBesidePassword();
				}
			}
		});

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				closeSnackbar();
				if (hasFocus) {
					llEmailCross.setVisibility(View.GONE);
				} else {
					showCrossBesideEmail();
				}
			}
		});

		llEmailCross.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				etEmail.setText("");
				closeSnackbar();
			}
		});

		llPasswordCross.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				etPassword.setText("");
				closeSnackbar();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				closeSnackbar();

				if (isValid()) {
					// Both entries are trimmed only for this comparison. The values saved below
					// are the untrimmed text.
					if (etEmail.getText().toString().trim().equals("flood")&& 
							etPassword.getText().toString().trim().equals("safety")) {
						SharedPreferenceUtility spu=new SharedPreferenceUtility(getActivity());
						// Writes the preferences again at login with the current field text. This
						// keeps edits made after the toggle was switched on, and empties the
						// stored pair when it is off.
						if(tbRememberMe.isChecked()){
							spu.saveMyPreferences("rememberme", true);
							spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_EMAIL_ID, etEmail.getText().toString());
							spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_PASSWORD, etPassword.getText().toString());
						}
						else{
							spu.saveMyPreferences("rememberme", false);
							spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_EMAIL_ID, "");
							spu.saveMyPreferences(SharedPreferenceKeys.LOGIN_PASSWORD, "");
						}
						// Reports event 1 with the view-pager target to the host. The host decides
						// what to show next.
						callback.onEventGenerated(1, MainActivity.VIEW_PAGER_FRAGMENT);
					} else {
						// A wrong pair uses the normal bar colour with an "OK" action. Blank
						// fields use the alert colour instead (see isValid).
						showSnackbar("Sorry! Invalid login name or password", R.color.sb__snack_bkgnd,"OK");
					}
				}
			}
		});
		
		btnContactUs.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				sendMail("support@company.example","Dike Inspection - Help/Feedback", "");
			}
		});
	}

	/**
	 * Checks email before password, so only the first blank field is reported. For example, with
	 * both fields blank the message is about the username and focus goes to email.
	 */
	public boolean isValid() {
		if (etEmail.getText().toString().trim().equals("")) {
			isValidationSuccess = false;
			strValidationMessage = "Username cannot be left blank";
			// Focus is requested before the bar is built. The focus listener's closeSnackbar
			// therefore runs first, and does not clear the message shown just below.
			etEmail.requestFocus();
		} else if (etPassword.getText().toString().trim().equals("")) {
			isValidationSuccess = false;
			strValidationMessage = "Password cannot be left blank";
			etPassword.requestFocus();
		} else {
			isValidationSuccess = true;
		}
		if (!isValidationSuccess)
			showSnackbar(strValidationMessage, R.color.sb__snack_alert_bkgnd, "Close");

		return isValidationSuccess;
	}

	/**
	 * Builds a new permanent bar each time and replaces mSnackBar. A tap on the bar clears
	 * whichever bar mSnackBar refers to at that moment.
	 */
	private void showSnackbar(String message, int bg_colorid,String actionmessage) {
		mSnackBar = new SnackBar.Builder(getActivity())
				.withOnClickListener(new SnackBar.OnMessageClickListener() {
					@Override
					public void onMessageClick(Parcelable token) {
						mSnackBar.clear();
					}
				}).withActionMessage(actionmessage)
				.withMessage(message).withTextColorId(R.color.light_gray)
				.withSnackBarHeight(120)
				.withBackgroundColorId(bg_colorid)
				.withDuration(SnackBar.PERMANENT_SNACK).show();
	}

	private void closeSnackbar() {
		if (mSnackBar != null)
			mSnackBar.clear();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentCallbacks) activity;
	}

	private void showCrossBesideEmail() {
		// Text longer than zero makes the cross VISIBLE. An empty field makes it INVISIBLE, which
		// keeps its space in the layout, unlike the GONE used by the focus handlers.
		if (etEmail.getText().toString().length() > 0)
			llEmailCross.setVisibility(View.VISIBLE);
		else if (etEmail.getText().toString().length() == 0)
			llEmailCross.setVisibility(View.INVISIBLE);
	}

	private void showCrossBesidePassword() {
		if (etPassword.getText().toString().length() > 0)
			llPasswordCross.setVisibility(View.VISIBLE);
		else if (etPassword.getText().toString().length() == 0)
			llPasswordCross.setVisibility(View.INVISIBLE);
	}
	
	protected void sendMail(String emailAddress, String subject, String text) {
		// The address goes in as a one-element array because EXTRA_EMAIL expects String[]. The
		// chooser lets the user pick which mail app sends it.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tells the host that this screen is showing each time it resumes, using event 2.
		callback.onEventGenerated(2, null);
	}
}
