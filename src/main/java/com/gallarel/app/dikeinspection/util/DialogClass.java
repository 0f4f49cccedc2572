/*
 * Shows Android alert and custom dialogs and passes their button results to one listener held in a
 * static field. setDialogListener must run before a callback dialog's button is clicked, because
 * the click handlers call that field directly and it starts out null. The listener is shared, so
 * whoever set it last receives every click. The inspector dialog checks its two fields on OK and
 * either reports them or shows an alert on top while staying open.
 */
package com.gallarel.app.dikeinspection.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrinix.dikeinspection.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.gallarel.app.dikeinspection.interfaces.DialogCallback;

public class DialogClass {

	/**
	 * Holds the latest snackbar so its own click listener can clear it; each call replaces it.
	 */
	private static SnackBar mSnackBar;
	/**
	 * Read when a button is clicked, not when the dialog is built.
	 */
	private static DialogCallback callback;

	/**
	 * 
	 * Shows an alert dialog with the given title and message and a single
	 * button with the given text that simply closes the dialog.
	 * 
	 * */

	public static void createAlertDialog(Context context, String title,
			String message, String btnText) {
		// A null listener on the positive button means a click just closes the dialog and nothing
		// is reported.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(btnText, null).show();
	}

	/**
	 * 
	 * Shows an alert dialog with a positive and a negative button; the clicks
	 * are reported to the listener set through setDialogListener.
	 * 
	 * */

	public static void createAlertDialogWithCallback(Context context,
			String title, String message, String negBtnText, String posBtnText) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(posBtnText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This dialog has no input, so the strings argument is null; a
								// listener shared with the inspector dialog must check for null
								// before indexing.
								callback.onOkButtonClicked(null);
								dialog.dismiss();
							}
						})
				.setNegativeButton(negBtnText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callback.onCancelButtonClicked();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 
	 * Shows a dialog asking for the inspector name and email id. When both are
	 * valid they are passed to the listener set through setDialogListener,
	 * otherwise an alert with the validation message is shown.
	 * 
	 * */

	public static void createCustomAlertDialog(final Context context,
			String title, String message, String negBtnText,
			String posBtnText, final Activity activity) {
		// context hosts the dialog and supplies the style and layout; the view ids below must
		// exist in that layout.
		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Neither the back key nor a tap outside closes the dialog; in this code only a valid OK
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// To Make Background of Dialog Transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.inspector_selector_dialog);

		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.inspectordialog_tvTitle);
		final EditText etName = (EditText) dialog
				.findViewById(R.id.inspectordialog_etName);
		final EditText etInspectorEmail = (EditText) dialog
				.findViewById(R.id.inspectordialog_etEmail);

		tvTitle.setText(title);

		// activity supplies the input method service, while context owns the dialog itself.
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		final Button dialogButtonOk = (Button) dialog
				.findViewById(R.id.inspectordialog_btnOk);

		dialogButtonOk.setText(posBtnText);

		dialogButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hiding the keyboard onClicking of OK Button
				imm.hideSoftInputFromWindow(dialogButtonOk.getWindowToken(), 0);
				// Also keeps the keyboard hidden when this window regains focus.
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				String strValidationMessage = null;
				boolean isValidationFailed = false;
				// Checks run in order and stop at the first failure, so for name "" and email
				// "abc" the alert reports the name. Only a completely empty field counts as blank.
				if (etName.getText().toString().equals("")) {
					isValidationFailed = true;
					strValidationMessage = "Name cannot be blank";
				} else if (etInspectorEmail.getText().toString().equals("")) {
					isValidationFailed = true;
					strValidationMessage = "Email Id cannot be blank";
				} else {
					EmailValidator emailValidator = new EmailValidator();
					if (!emailValidator.validate(etInspectorEmail.getText()
							.toString())) {
						isValidationFailed = true;
						strValidationMessage = "Please enter a valid email id";
					}
				}

				// On failure the input dialog stays open and the alert opens over it, so the
				// fields can be corrected.
				if (isValidationFailed) {
					DialogClass.createAlertDialog(context, "Sorry!",
							strValidationMessage, "Ok");
				} else {
					// Array order is fixed: index 0 holds the name and index 1 the email id, both
					// as typed.
					callback.onOkButtonClicked(new String[] {
							etName.getText().toString(),
							etInspectorEmail.getText().toString() });
					dialog.dismiss();
				}

			}
		});
		dialog.show();

	}

	/**
	 * Replaces any earlier listener for all dialogs in this class.
	 */
	public static void setDialogListener(DialogCallback listener) {
		callback = listener;
	}

	private static void showSnackbar(String message, int bg_colorid,
			String actionmessage, Activity activity) {
		mSnackBar = new SnackBar.Builder(activity)
				.withOnClickListener(new SnackBar.OnMessageClickListener() {

					@Override
					public void onMessageClick(Parcelable token) {
						// Reads the static field at click time, so if another snackbar was shown
						// since, the newer one is cleared.
						mSnackBar.clear();
					}
				}).withActionMessage(actionmessage).withMessage(message)
				.withTextColorId(R.color.light_gray).withSnackBarHeight(120)
				.withBackgroundColorId(bg_colorid)
				.withDuration(SnackBar.PERMANENT_SNACK).show();

	}

	private static void showSnackDialog(Context context, String title,
			String message, String btnText) {

		// Full-width dialog at the bottom of the screen with a title, a message and one button.
		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		// To Make Background of Dialog Transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(R.layout.dialog);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_tvTitle);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_tvMessage);

		tvTitle.setText(title);
		tvMessage.setText(message);

		Button dialogButton = (Button) dialog.findViewById(R.id.comingsoon_btnOk);

		dialogButton.setText(btnText);

		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only closes the dialog; nothing is reported to the shared listener.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
