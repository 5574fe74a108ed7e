package me.garsavio.knowledge.db;

import android.content.Context;

/**
 * The symptoms database, the file SymptomsDbHelper joins from R.raw.symptoms.
 */
public class SymptomsDbAdapter extends DataBaseAdapter {

	private static SymptomsDbAdapter sInstance = null;

	public static SymptomsDbAdapter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SymptomsDbAdapter(context);
		}
		return sInstance;
	}

	protected SymptomsDbAdapter(Context context) {
		super(context, "springrain.doctor.symptoms.db");
	}
}
