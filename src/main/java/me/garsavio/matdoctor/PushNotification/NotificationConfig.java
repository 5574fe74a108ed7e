package me.garsavio.matdoctor.PushNotification;

/**
 * The purpose of this file is to consolidate the location of network resources.
 */
public class NotificationConfig {
	/**
	 * Base URL of the push server.
	 */
	public static final String SERVER_ADDR = "http://push.example:12580";

	/**
	 * Path of the push endpoint on the push server.
	 */
	public static final String SERVER_PATH = "/push/";
}
