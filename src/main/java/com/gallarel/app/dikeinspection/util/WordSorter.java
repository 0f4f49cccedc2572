/*
 * Orders strings lexicographically by String.compareTo, for sorts that take a Comparator.
 */
package com.gallarel.app.dikeinspection.util;

import java.util.Comparator;

public class WordSorter implements Comparator<String> {
	@Override
	public int compare(String first, String second) {
		return first.compareTo(second);
	}
}
