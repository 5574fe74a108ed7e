/*
 * Queries conditions for a list of symptom ids together with the user's age and gender.
 * buildUrlQuery joins the ids into the request path, and parseResponseString turns the JSON reply
 * into candidate diseases plus further symptom ids.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MultiSymptomQueryOperation extends WebGetOperation {

    /**
     * One candidate condition; possiblity holds the fourth entry of its JSON row.
     */
    public static class SymptomPossibleDisease {
        public String diseaseId;
        public String diseaseName;
        public String diseaseDiscrip;
        public double possiblity;
    };

    public static class MultiSymptomQueryResult {
        public ArrayList<SymptomPossibleDisease> diseaseList = new ArrayList<SymptomPossibleDisease>();
        public ArrayList<Integer> otherSymptomList = new ArrayList<Integer>();
    }

    private List<Integer> symptomList;
    private int gender;
    private int age;

    public MultiSymptomQueryOperation(List<Integer> symptomList, int age, int gender,
            WebOperationCallback callback) {
        super(callback);
        this.symptomList = symptomList;
        this.age = age;
        this.gender = gender;
    }

    public String buildUrlQuery() {
        StringBuilder builder = new StringBuilder();
        // Ids are joined with commas: [3, 17, 42] with gender 1 and age 30 gives
        // "/namcs/api_symptoms/3,17,42/?gender=1&age=30". symptomList must not be null.
        for (int i = 0; i < symptomList.size(); ++i) {
            if (i > 0)
                builder.append(",");
            builder.append(symptomList.get(i));
        }

        return String.format("/namcs/api_symptoms/%s/?gender=%d&age=%d", builder.toString(), gender, age);
    }

    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        MultiSymptomQueryResult result = null;
        try {
            // The result is created before parsing, so a JSON error returns whatever was filled so
            // far, never null.
            result = new MultiSymptomQueryResult();
            JSONObject obj = new JSONObject(string);
            JSONArray conArr = obj.getJSONArray("condition_list");

            for (int i = 0; i < conArr.length(); i++) {
                // Each condition row is a positional array: id, name, description, probability.
                JSONArray disArray = conArr.getJSONArray(i);
                SymptomPossibleDisease disease = new SymptomPossibleDisease();
                disease.diseaseId = disArray.getString(0);
                disease.diseaseName = disArray.getString(1);
                disease.diseaseDiscrip = disArray.getString(2);
                disease.possiblity = disArray.getDouble(3);

                result.diseaseList.add(disease);
            }

            // If "other_symptoms" is missing, diseaseList stays filled and otherSymptomList stays
            // empty.
            conArr = obj.getJSONArray("other_symptoms");
            for (int i = 0; i < conArr.length(); i++) {
                result.otherSymptomList.add(conArr.getInt(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new WebOperationRequestResult(result);
    }

};
