/*
 * Holds one note's id, title, text, date-time string, priority and deleted value, as public fields
 * with matching getters and setters, so callers may use either form.
 */
package com.dravonex.my_secure_notes;

public class myNote {
	/**
	 * With the empty constructor the ints start at 0 and the strings at null until set.
	 */
	public int id;
	public int priority;
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	public int deleted;
	public String title;
	public String note;
	public String datetime;

	// Empty constructor
	public myNote() {
	}

	// constructor
	public myNote(int id, String title, String note, String date_time,
			int priority, int deleted) {
		// The parameter order differs from the field order, so date_time must be passed fourth,
		// before priority and deleted.
		this.id = id;
		this.title = title;
		this.note = note;
		this.datetime = date_time;
		this.priority = priority;
		this.deleted = deleted;
	}

	// getting ID
	public int getId() {
		return this.id;
	}

	public int getPriority() {
		return this.priority;
	}
	
	public int getDeleted() {
		return this.deleted;
	}

	// getting title
	public String getTitle() {
		return this.title;
	}

	public String getNote() {
		return this.note;
	}

	public String getDateTime() {
		return this.datetime;
	}

	// setting id
	public void setId(int id) {
		this.id = id;
	}

	// setting priority
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	// setting deleted
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	// setting title
	public void setTitle(String title) {
		this.title = title;
	}

	// setting note
	public void setNote(String note) {
		this.note = note;
	}

	// setting date_time
	public void setDateTime(String date_time) {
		this.datetime = date_time;
	}

}
