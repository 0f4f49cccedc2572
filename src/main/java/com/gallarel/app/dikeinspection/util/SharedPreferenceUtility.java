/*
 * Stores and reads settings in one private preferences file, MY_PREFS, through the Context passed
 * at construction; saving picks the typed put from the value's runtime class.
 */
package com.gallarel.app.dikeinspection.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {
	Context context;
	
	public SharedPreferenceUtility(Context context) {
		this.context =context;
	}
	
	public <T> void saveMyPreferences(String key, T value) {
		SharedPreferences myprefs = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myprefs.edit();
		// Any other class, such as Long or Double, matches no branch, so nothing is put for the
		// key.
		if (value.getClass().getSimpleName().equals("String")) {
			editor.putString(key,(String) value);
		}else if (value.getClass().getSimpleName().equals("Integer")) {
			editor.putInt(key,(Integer) value);
		}else if (value.getClass().getSimpleName().equals("Boolean")) {
			editor.putBoolean(key,(Boolean) value);
		}else if (value.getClass().getSimpleName().equals("Float")) {
			editor.putFloat(key,(Float) value);
		}
		editor.commit();
	}
	
	/**
	 * Callers read values back with the typed getters on the returned preferences.
	 */
	public SharedPreferences getMyPreferenceValue(){
		SharedPreferences myprefs = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
		return myprefs;
	}
}
