/*
 * Holds the string keys for the login and inspector values; the fields are static but not final,
 * so code can reassign them.
 */
package com.gallarel.app.dikeinspection.util;

public class SharedPreferenceKeys {

	public static String FIRST_TIME_LOGGED_IN = "first_time_login";
	public static String LOGIN_EMAIL_ID = "login_emailid";
	public static String INSPECTOR_NAME = "inspector";
	public static String LOGIN_STATUS = "login_status";
	public static String LOGIN_PASSWORD="login_password";
	
}
