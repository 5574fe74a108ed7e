/*
 * Supplies the patient profile used for self-checks through a lazily created singleton. get
 * prefers the logged-in user's selected profile. Failing that, it takes the user's first local
 * profile and marks it selected. Otherwise it falls back to a profile stored in preferences under
 * PK_PROFILE, or to a default profile when nothing is stored. save writes that fallback profile
 * back to the same key.
 */
package me.garsavio.knowledge.data;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.user.User;

public class SelfCheckProfile {

	public static final String PK_PROFILE = "self_check_patient";

	
	private PatientProfileInfo mProfile;

	private static SelfCheckProfile sInstance;
	
	private SelfCheckProfile() {
		
	}
	
	/**
	 * Drops the singleton, so the next getInstance builds a new one and the fallback profile is
	 * read from preferences again.
	 */
	public static void destroyInstance() {
		synchronized (SelfCheckProfile.class) {
			sInstance = null;
		}
	}
	
	public static SelfCheckProfile getInstance() {
		synchronized (SelfCheckProfile.class) {
			if (sInstance == null)
				sInstance = new SelfCheckProfile();
			return sInstance;
		}
	}
	
	/**
	 * An empty preference value produces a default profile: age 25 plus fixed gender and name
	 * strings. Otherwise the stored string is parsed back with fromJSONString.
	 */
	private void init() {
		String p = PreferenceUtils.get(GarsavioApp.getAppContext(), PK_PROFILE, "");
		if (TextUtils.isEmpty(p)) {
			mProfile = new PatientProfileInfo();
			mProfile.setPatientAge(25);
			mProfile.setGender("男");
			mProfile.setPatientName("自己");
		} else {
			PatientProfileInfo infoItem = new PatientProfileInfo();
			mProfile = (PatientProfileInfo) infoItem.fromJSONString(p);
		}
	}
	
	/**
	 * Writes nothing until the fallback profile has been loaded through get or create. It stores
	 * toString, which init later reads back.
	 */
	public void save() {
		if (mProfile != null)
			PreferenceUtils.set(GarsavioApp.getAppContext(), PK_PROFILE, mProfile.toString());
	}
	
	/**
	 * Loads the fallback profile once and then returns the cached instance.
	 */
	private PatientProfileInfo create() {
		if (mProfile == null)
			init();
		return mProfile;
	}
	
	/**
	 * Tries three sources in order: the selected profile when logged in, then the first local
	 * profile when logged in, then the stored or default profile. A logged-out user always gets
	 * the last option.
	 */
	public PatientProfileInfo get() {
		PatientProfileInfo selected = null;
		if (User.getUser(GarsavioApp.getAppContext()).isLoggedIn())
			selected = PatientProfileManager.getInstance().getSelectedPatientProfile();
		if (selected == null) {
			if (User.getUser(GarsavioApp.getAppContext()).isLoggedIn() && PatientProfileManager.getInstance().getLocalData().size() > 0) {
				selected = PatientProfileManager.getInstance().getLocalData().get(0);
				// Recording the choice as selected means later calls return it from the first
				// branch.
				PatientProfileManager.getInstance().setSelected(selected.getPatientId());
			} else
				selected = create();
		}
		return selected;
	}

}
