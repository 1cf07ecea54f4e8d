package com.android.cd.didiexpress.driver.objects;

/**
 * The config reply: a key that changes whenever the lookup tables change, and the tables.
 */
public class Config {
	/**
	 * Compare with the key kept before to tell whether the tables changed; both fields stay null
	 * until filled from outside.
	 */
	private String config_key;
	private ConfigDatas config;

	public String getConfig_key() {
		return config_key;
	}

	public ConfigDatas getConfig() {
		return config;
	}
}
