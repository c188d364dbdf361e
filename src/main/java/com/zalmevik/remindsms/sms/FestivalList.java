package com.zalmevik.remindsms.sms;

//class FestivalList is used to store the name of a festival
public class FestivalList 
{
	String strFestivalName = "";

	/**
	 * Stores the name as given, so a null name stays null.
	 */
	public FestivalList(String name)
	{
		strFestivalName = name;
	}
}
