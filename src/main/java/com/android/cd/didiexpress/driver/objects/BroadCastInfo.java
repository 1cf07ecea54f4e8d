/*
 * Holds one notice's id, title, content and time as plain fields with no checks; id has no setter,
 * so code here can only read it.
 */
package com.android.cd.didiexpress.driver.objects;

/**
 * A notice of table broadcast.
 */
public class BroadCastInfo {
	private int id;
	private String title;
	private String content;
	private String time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
