/*
 * Shows the About screen: four underlined labels fade in, two of which open a mail chooser, while
 * the other two store a page address in AppData.strUrl and raise event 4 on the host. All events
 * go to the host activity, which must implement FragmentCallbacks. onResume raises event 10 on the
 * host each time the screen comes back.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;

public class Aboutus_fragment extends Fragment {

	private TextView tvSendFeedback, tvReportaProblem, tvTermsOfService,
			tvPrivacyPolicy;
	private FragmentCallbacks callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_about, null);
		// init must run before listener, which sets handlers on the fields init fills; reversed,
		// those fields would still be null.
		init(v);
		listener();
		return v;
	}

	private void listener() {

		tvSendFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMail("support@inspection.example", "Dike Inspection - Help/Feedback", "");
			}
		});

		tvReportaProblem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMail("support@inspection.example", "Dike Inspection - Help/Feedback", "");
			}
		});

		tvTermsOfService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address is written before event 4 is raised, so anything reading
				// AppData.strUrl while handling the event sees this page.
				AppData.strUrl="http://www.inspection.example/terms-conditions/";
				callback.onEventGenerated(4, null);
			}
		});

		tvPrivacyPolicy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppData.strUrl="http://www.inspection.example/private-policy/";
				callback.onEventGenerated(4, null);
			}
		});

	}

	private void init(View v) {
		tvSendFeedback = (TextView) v.findViewById(R.id.about_tvSendFeedback);
		setUnderLine(tvSendFeedback, "Send feedback");
		tvReportaProblem = (TextView) v
				.findViewById(R.id.about_tvReportAProblem);
		setUnderLine(tvReportaProblem, "Report a Problem");
		tvTermsOfService = (TextView) v.findViewById(R.id.about_tvTOS);
		setUnderLine(tvTermsOfService, "Terms of Service");
		tvPrivacyPolicy = (TextView) v.findViewById(R.id.about_tvPrivacyPolicy);
		setUnderLine(tvPrivacyPolicy, "Privacy Policy");
		// Fades the sub-layout in over 2000 ms each time the view is built.
		YoYo.with(Techniques.FadeIn).duration(2000)
				.playOn(v.findViewById(R.id.about_subparentlayout));

	}

	private void setUnderLine(TextView tv, String content) {
		SpannableString spannablecontent = new SpannableString(content);
		// The span runs from 0 to the text length, so every character of the label is underlined.
		spannablecontent.setSpan(new UnderlineSpan(), 0,
				spannablecontent.length(), 0);
		tv.setText(spannablecontent);
	}

	protected void sendMail(String emailAddress, String subject, String text) {
		// ACTION_SEND with type text/plain and a one-item EXTRA_EMAIL array; the chooser makes the
		// user pick a mail app each time instead of using a saved default.
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailAddress });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement FragmentCallbacks; the click
		// handlers and onResume use callback, and they run only after attach.
		callback = (FragmentCallbacks) activity;
	}
	@Override
	public void onResume() {
		super.onResume();
		callback.onEventGenerated(10, null);
	}
}
