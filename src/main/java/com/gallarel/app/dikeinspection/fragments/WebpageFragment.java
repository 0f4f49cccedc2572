package com.gallarel.app.dikeinspection.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrinix.dikeinspection.AppData;

/**
 * Shows the page at AppData.strUrl, set by the About screen before it raises event 4.
 */
public class WebpageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppData.strUrl);
		return webView;
	}
}
