package com.zalmevik.remindsms.util;

/**
 * Supplies the strings of a wheel-style picker, addressed by index.
 */
public interface WheelAdapter {
	
	int getItemsCount(); // Count of items
	  
	String getItem(int index); // Returns item by index
	  
	int getMaximumLength(); // Returns maximum length
}
