/*
 * Plain holder for one personal-data record: a numeric id and category, title, data and note text,
 * and a category label. The fields are public and the accessors add no checks, so callers may use
 * either. categoryStr has a setter but no getter here.
 */
package com.dravonex.my_secure_notes;

public class MyPersonalData {
	public int id;
	public int category;
	public String title;
	public String pdata;
	public String note;
	public String categoryStr;

	// Empty constructor
	public MyPersonalData() {
	}

	// constructor
	public MyPersonalData(int id, int category, String title, String pdata,
			String note, String categoryStr) {
		// All six fields are assigned exactly as given, and null values are kept.
		this.id = id;
		this.category = category;
		this.title = title;
		this.pdata = pdata;
		this.note = note;
		this.categoryStr = categoryStr;
	}

	public int getId() {
		return this.id;
	}

	public int getCategory() {
		return this.category;
	}

	public String getTitle() {
		return this.title;
	}

	public String getPData() {
		return this.pdata;
	}

	public String getNote() {
		return this.note;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPData(String pdata) {
		this.pdata = pdata;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCategoryStr(String categoryStr) {
		this.categoryStr = categoryStr;
	}
}
