/*
 * Marks list entries, telling section rows apart from ordinary items.
 */
package com.gallarel.app.dikeinspection.interfaces;

public interface Item {
	 
		public boolean isSection();
	 
	}
