package com.gallarel.app.dikeinspection.util;

import java.util.regex.Pattern;

public class EmailValidator {

	// local part, "@", then dot-separated domain labels ending in a top-level domain of 2+ letters
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9_+-]+(\\.[A-Za-z0-9_+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean validate(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
