/*
 * Builds male and female body-part maps from raw JSON resources. Each JSON entry becomes a Body
 * with its own symptom list. The entry's id picks two drawables by indexing the DEFAULT and
 * SELECTED arrays. On an IO or JSON error, the bodies parsed so far are returned.
 */
package me.garsavio.knowledge.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.matdoctor.R;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomManager {

	/**
	 * These plain public fields are set directly by parseSymptoms.
	 */
	public static class Symptom extends JSONableObject {
		public String id;
		public String name;
	}
	
	/**
	 * The selected flag starts false and is never set by the parser.
	 */
	public static class Body {
		public int id;
		public String name;
		public int resDefault;
		public int resSelected;
		public ArrayList<Symptom> symptoms;
		public boolean selected = false;
	}
	
	/**
	 * The declared order matches the DEFAULT and SELECTED arrays; for example, HEAD is position 1,
	 * which maps to icon_sc_head_gray. Adding a part means extending both arrays in the same
	 * order.
	 */
	public enum BodyId {
		BODY,
		HEAD,
		NECK,
		CHEST,
		ARM,
		BELLY,
		PELVIS,
		LEG,
		BACK,
		ASS,
		SKIN,
		GENITALS_MALE,
		GENITALS_FEMALE,
	}
	
	/**
	 * Gray icons, indexed directly by a body id from the JSON, so ids must lie between 0 and 12.
	 */
	private static int[] DEFAULT = new int[] {
		R.drawable.icon_sc_body_gray,
		R.drawable.icon_sc_head_gray,
		R.drawable.icon_sc_neck_gray,
		R.drawable.icon_sc_chest_gray,
		R.drawable.icon_sc_arm_gray,
		R.drawable.icon_sc_belly_gray,
		R.drawable.icon_sc_pelvis_gray,
		R.drawable.icon_sc_leg_gray,
		R.drawable.icon_sc_back_gray,
		R.drawable.icon_sc_ass_gray,
		R.drawable.icon_sc_skin_gray,
		R.drawable.icon_sc_genitals_male_gray,
		R.drawable.icon_sc_genitals_female_gray,
	};
	
	private static int[] SELECTED = new int[] {
		R.drawable.icon_sc_body,
		R.drawable.icon_sc_head,
		R.drawable.icon_sc_neck,
		R.drawable.icon_sc_chest,
		R.drawable.icon_sc_arm,
		R.drawable.icon_sc_belly,
		R.drawable.icon_sc_pelvis,
		R.drawable.icon_sc_leg,
		R.drawable.icon_sc_back,
		R.drawable.icon_sc_ass,
		R.drawable.icon_sc_skin,
		R.drawable.icon_sc_genitals_male,
		R.drawable.icon_sc_genitals_female,
	};
	
	/**
	 * Synchronized on the class. Each call re-reads the resource and returns a fresh list.
	 */
	public static synchronized ArrayList<Body> getMaleMap(Context ctx) {
		return parseMapFromRaw(ctx, true);
	}
	
	public static synchronized ArrayList<Body> getFemaleMap(Context ctx) {
		return parseMapFromRaw(ctx, false);
	}
	
	public static ArrayList<Body> parseMapFromRaw(Context ctx, boolean male) {
		ArrayList<Body> bodys = new ArrayList<Body>();
		
		InputStream is = ctx.getResources().openRawResource(male ? R.raw.male_symptoms : R.raw.female_symptoms);
		try {
			// The buffer is sized from available() and filled by a single read, which relies on
			// the whole resource being available at once.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String json_str = EncodingUtils.getString(buffer, "utf-8");
			
			JSONArray arr = new JSONArray(json_str);
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jobody = arr.getJSONObject(i);
				Body body = new Body();
				body.id = jobody.getInt("id");
				body.name = jobody.getString("name");
				body.symptoms = parseSymptoms(jobody.getJSONArray("symptoms"));
				// An id outside the array range throws ArrayIndexOutOfBoundsException, which
				// neither catch block handles.
				body.resDefault = DEFAULT[body.id];
				body.resSelected = SELECTED[body.id];
				bodys.add(body);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether parsing succeeded or failed.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bodys;
	}
	
	/**
	 * getString throws when "id" or "name" is missing. The exception reaches the JSONException
	 * handler in parseMapFromRaw, and that stops the remaining bodies from being parsed.
	 */
	private static ArrayList<Symptom> parseSymptoms(JSONArray array) throws JSONException {
		ArrayList<Symptom> symptoms = new ArrayList<Symptom>();
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			Symptom symptom = new Symptom();
			symptom.id = jo.getString("id");
			symptom.name = jo.getString("name");
			symptoms.add(symptom);
		}
		
		return symptoms;
	}
}
