package com.zalmevik.remindsms.util;

/**
 * One contact read by Util.loadBirth: name, phone number, birthday text and the id of its phone
 * data row.
 */
public class ContactInfo {
	private String name;
	private String number;
	private String birthday;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
