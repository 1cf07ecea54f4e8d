/*
 * Carries one app-version record as six String fields, each with a plain getter and setter: an id,
 * a description and, for both Android and iOS, a direct URL and a store URL. Nothing here compares
 * versions or checks URLs, and every field stays null until it is set.
 */
package com.android.cd.didiexpress.driver.objects;

public class Version {
	/**
	 * The id is kept as a String, so any ordering between versions is up to the caller.
	 */
	private String version_id;
	private String ios_store_url;
	private String version_desc;
	private String android_url;
	private String ios_url;
	private String android_store_url;
	public String getIos_store_url() {
		return ios_store_url;
	}
	public void setIos_store_url(String ios_store_url) {
		this.ios_store_url = ios_store_url;
	}
	public String getVersion_id() {
		return version_id;
	}
	public void setVersion_id(String version_id) {
		this.version_id = version_id;
	}
	public String getVersion_desc() {
		return version_desc;
	}
	public void setVersion_desc(String version_desc) {
		this.version_desc = version_desc;
	}
	public String getAndroid_url() {
		return android_url;
	}
	public void setAndroid_url(String android_url) {
		this.android_url = android_url;
	}
	public String getIos_url() {
		return ios_url;
	}
	public void setIos_url(String ios_url) {
		this.ios_url = ios_url;
	}
	public String getAndroid_store_url() {
		return android_store_url;
	}
	public void setAndroid_store_url(String android_store_url) {
		this.android_store_url = android_store_url;
	}
}
