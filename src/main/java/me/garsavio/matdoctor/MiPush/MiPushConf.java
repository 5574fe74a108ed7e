/*
 * Holds an app id and app key. Both are set once in the constructor and only read back through
 * getters.
 */
package me.garsavio.matdoctor.MiPush;

/**
 * MiPush配置
 * 
 */
public class MiPushConf {

	private String mAppId;

	private String mAppKey;

	public MiPushConf(String id, String key) {
		super();

		this.mAppId = id;
		this.mAppKey = key;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}
}
