/*
 * Posts a patient's question, with optional images, as content for an existing problem and then
 * moves to a history screen. createFreeProblem hands over to addProblemPosts. That method builds a
 * JSON array of image, text and patient-metadata items, puts the patient id and problem id in the
 * query string, and sends a blocking POST. A reply counts as success only if it parses into
 * AddProblemPostResult with a non-empty content id. onAskFinished then closes this screen, opens
 * the user center, and chooses the phone-service or problem history screen by mAskViaPhone.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@LoginRequired
public class StartDoctorAskActivity extends StartAskActivity {
    @IntentArgs(key = "f1")
    protected String mProblemId;
    /**
     * Picks which history screen onAskFinished opens; false unless set.
     */
    @IntentArgs(key = "f6")
    protected boolean mAskViaPhone = false;
    @IntentArgs(key = "d5")
    protected String mTitle;

    /**
     * The reply body; only content_id is read, and an empty value counts as failure.
     */
    public static class AddProblemPostResult extends JSONableObject {
        @JSONDict(key = "content_id")
        public String mContentId;
    }

    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(this.mTitle);
        this.mType = 1;
        // This screen does not offer the health-data checkbox or the dimension layout.
        this.mShowHealthDataCB.setVisibility(View.GONE);
        this.mDimensionLayout.setVisibility(View.GONE);
    }

    protected void createFreeProblem(String[] imgs, String content) {
        // Note the swapped argument order: content comes first in addProblemPosts.
        addProblemPosts(content, imgs);
    }

    protected void addProblemPosts(String content, String[] imgs) {
        // Items go in a fixed order: one image item per URL, then the text item, then the
        // patient_meta item.
        JSONArray jsonContent = new JSONArray();
        // A null image array only skips the image items; the text and metadata items are still
        // added.
        if (imgs != null) {
            for (String imageUrl : imgs) {
                JSONObject image = new JSONObject();
                // If a put fails, the empty catch drops this image item and the loop goes on with
                // the next URL.
                try {
                    image.put("type", "image");
                    image.put("file", imageUrl);
                    image.put("tag", "");
                    jsonContent.put(image);
                } catch (JSONException e) {
                }
            }
        }
        try {
            JSONObject text = new JSONObject();
            text.put("type", "text");
            text.put("text", content);
            jsonContent.put(text);
        } catch (JSONException e) {
        }
        // Any Exception is caught here, so if reading the profile fails the metadata item is left
        // out and the post is still sent.
        try {
            JSONObject meta = new JSONObject();
            meta.put("type", "patient_meta");
            meta.put("sex", this.mCurrentProfileInfo.getGender());
            meta.put("age", this.mCurrentProfileInfo.getPatientAge());
            jsonContent.put(meta);
        } catch (Exception e) {
        }
        // Alternating key/value pairs: a single form field named content holding the array as JSON
        // text.
        String[] params = new String[]{"content", jsonContent.toString()};
        String url = "/partner/mat/content/patient_create/";
        // For patient id 42 and problem id "abc", the URL becomes
        // "/partner/mat/content/patient_create/?objectID=42&problem_id=abc".
        url = new StringBuilder(String.valueOf(url)).append(String.format("?objectID=%s&problem_id=%s", new Object[]{Integer.valueOf(this.mCurrentProfileInfo.getPatientId()), this.mProblemId})).toString();
        WebOperation buildPartnerOperation = new SimpleOperation(url, AddProblemPostResult.class, params, G7HttpMethod.POST, new EmptyWebOperationCallback(this) {
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // A missing reply, or one of the wrong type, goes down the failure path with a
                // null exception.
                if (result == null || result.getData() == null || !(result.getData() instanceof AddProblemPostResult)) {
                    operationExecutedFailed(operation, null);
                    return;
                }
                AddProblemPostResult addProblemPostResult = (AddProblemPostResult) result.getData();
                if (TextUtils.isEmpty(addProblemPostResult.mContentId)) {
                    operationExecutedFailed(operation, null);
                } else {
                    StartDoctorAskActivity.this.onAskFinished();
                }
            }
        });
        // Sent as a blocking operation, with the given literal shown as the progress text.
        getScheduler().sendBlockOperation(this, buildPartnerOperation, "正在提交");
    }

    protected void onAskFinished() {
        // This screen is finished before the next screens start, so back navigation does not
        // return to the ask form.
        finish();
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
        if (this.mAskViaPhone) {
            // Opens the phone-service history with extra "f0" set to "p".
            NV.o(this, ServiceHisTabActivity.class, "f0", "p");
        } else {
            NV.o(this, ProblemHistoryActivity600.class);
        }
    }
}
