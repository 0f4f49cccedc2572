package com.gallarel.app.dikeinspection.model;

import com.gallarel.app.dikeinspection.interfaces.Item;

/**
 * A month header row of the inspection archive, e.g. "March 2026".
 */
public class Section_Model implements Item {

	private String strDate;

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
