/*
 * Decodes one phone history record whose type string selects the payload. After the base class
 * fills mType, the data object is decoded as a PhoneOrder for "general" or as an EmergencyCall for
 * "emergency". Any other type leaves both payloads null.
 */
package me.garsavio.model.data.askdoctor;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.PhoneOrder;
import me.garsavio.model.data.emergency.EmergencyCall;

import org.json.JSONObject;

public class PhoneHistory extends JSONableObject {

	public static final String TYPE_EMERGENCY = "emergency";
	public static final String TYPE_ORDER = "general";

	@JSONDict(key = "type")
	private String mType;

	private PhoneOrder mPhoneOrder;

	private EmergencyCall mEmergencyCall;

	public String getType() {
		return mType;
	}

	public PhoneOrder getPhoneOrder() {
		return mPhoneOrder;
	}

	public EmergencyCall getEmergencyCall() {
		return mEmergencyCall;
	}

	@Override
	public Object fromJSONObject(JSONObject jsonObj) {
		// Must run first, because mType is read only after the base class has filled it.
		super.fromJSONObject(jsonObj);

		if (TYPE_ORDER.equals(mType)) {
			mPhoneOrder = new PhoneOrder().fromJSONObject(jsonObj.optJSONObject("data"));
		} else if (TYPE_EMERGENCY.equals(mType)) {
			mEmergencyCall = (EmergencyCall) new EmergencyCall().fromJSONObject(jsonObj.optJSONObject("data"));
		}

		return this;
	}

}
