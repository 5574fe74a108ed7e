package me.garsavio.base.meizu;

import android.content.Intent;

/**
 * Hook for intents that some Meizu firmware cannot handle as given.
 */
public class MeizuUtils {

	/**
	 * Returns the intent to start in place of the given one, or null to start the given intent
	 * unchanged. No replacement is known, so the original intent is always kept.
	 */
	public static Intent getMeizuIntent(Intent intent) {
		return null;
	}
}
