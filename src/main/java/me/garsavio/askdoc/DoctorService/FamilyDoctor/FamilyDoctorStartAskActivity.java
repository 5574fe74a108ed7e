/*
 * Sends a new question to the family doctor given by the "f4" extra. It overrides addProblemPosts
 * to pack the images, text and patient data into a JSON array and POSTs it with the doctor id. On
 * success it closes this screen and opens the user-center and problem-history screens by intent
 * action.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartDoctorAskActivity;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDoctorStartAskActivity extends StartDoctorAskActivity {

    @IntentArgs(key = "f4")
    protected String mDoctorId;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
    }

    @Override
    protected void addProblemPosts(String problemContent, String[] imagePaths) {
        // Entries go in a fixed order: one image entry per path, then the text, then the patient
        // meta. For example, two paths give four entries.
        JSONArray array = new JSONArray();
        if (imagePaths != null) {
            for (String imageUrl : imagePaths) {
                JSONObject obj = new JSONObject();
                // A JSONException skips only this image's entry; the rest of the array is still
                // built.
                try {
                    obj.put("type", "image");
                    obj.put("file", imageUrl);
                    obj.put("tag", "");
                    array.put(obj);
                } catch (JSONException e) {
                }
            }
        }
        try {
            JSONObject textObj = new JSONObject();
            textObj.put("type", "text");
            textObj.put("text", problemContent);
            array.put(textObj);
        } catch (JSONException e) {
        }
        try {
            JSONObject metaObj = new JSONObject();
            metaObj.put("type", "patient_meta");
            // Gender and age come from the base class's current profile. Any exception here, not
            // only JSONException, drops just the meta entry.
            metaObj.put("sex", this.mCurrentProfileInfo.getGender());
            metaObj.put("age", this.mCurrentProfileInfo.getPatientAge());
            array.put(metaObj);
        } catch (Exception e) {
        }
        String url = "/api/v5/family_doctor/to_doc_problem/create";
        Class<CreateProblemResult> cls = CreateProblemResult.class;
        // The array is sent as one serialized JSON string in the "content" form field, next to
        // doctor_id.
        String[] params = {"doctor_id", this.mDoctorId, "content", array.toString()};
        WebOperation operation = new SimpleOperation(url, cls, params, G7HttpMethod.POST, new EmptyWebOperationCallback(this) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // A missing body, or data of another type, goes through the failure path instead.
                if (result == null || result.getData() == null || !(result.getData() instanceof CreateProblemResult)) {
                    operationExecutedFailed(operation, null);
                    return;
                }
                // The activity finishes first, then the two screens are started in this order.
                FamilyDoctorStartAskActivity.this.finish();
                NV.o(FamilyDoctorStartAskActivity.this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
                NV.o(FamilyDoctorStartAskActivity.this, "me.garsavio.GarsavioIntent.PROBLEM_HISTORY");
            }
        });
        getScheduler().sendBlockOperation(this, operation, "正在创建问题");
    }

    /**
     * Models the creation response; problem_id stays "" when the response lacks it.
     */
    public static class CreateProblemResult extends JSONableObject {

        @JSONDict(key = "problem_id")
        public String mProblemId = "";
    }
}
