/*
 * Static entry point that takes a raw push payload; calling it does nothing.
 */
package me.garsavio.matdoctor.PushNotification;

public class Notifier {
	public static void notify(String rawData) {
	}
}
