/*
 * Turns a list of problem posts and an optional patient profile into a JSON array string: one
 * object for each usable post, followed by a patient_meta object. Any exception, including a
 * failed cast to LocalProblemPost, makes the method return "" rather than partial JSON.
 */
package me.garsavio.model.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.ProblemPost;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatUtils {

    public static String generatePostContent(ArrayList<ProblemPost> posts, PatientProfileInfo patientProfile) {
        try {
            JSONArray array = new JSONArray();
            for (ProblemPost post : posts) {
                JSONObject object = new JSONObject();

                // Content type 49 becomes a text entry, 119 an audio entry and 67 an image entry,
                // and any other type is skipped. Audio and image posts must be LocalProblemPost
                // instances whose remote URI is not the string "null", or they are left out.
                if (post.getContentType() == 49) {
                    object.put("type", "text");
                    object.put("text", post.getContent());
                } else if (post.getContentType() == 119) {
                    if (!((LocalProblemPost) post).getRemoteURI().equals("null")) {
                        object.put("type", "audio");
                        object.put("file", ((LocalProblemPost) post).getRemoteURI());
                    } else {
                        continue;
                    }
                } else if (post.getContentType() == 67) {
                    if (!((LocalProblemPost) post).getRemoteURI().equals("null")) {
                        object.put("type", "image");
                        object.put("file", ((LocalProblemPost) post).getRemoteURI());

                        // For an image, the post's content is sent as its tag.
                        object.put("tag", post.getContent());
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                array.put(object);
            }

            // The patient meta object comes last. Its id is included only when it is zero or more,
            // name and sex only when non-empty, and age always. For example, one text post "hi"
            // plus a profile with id -1, empty name and sex, and age 30 gives
            // [{"type":"text","text":"hi"},{"type":"patient_meta","age":30}].
            if (patientProfile != null) {
                JSONObject patientMeta = new JSONObject();
                patientMeta.put("type", "patient_meta");

                if (patientProfile.getPatientId() >= 0) {
                    patientMeta.put("id", patientProfile.getPatientId());
                }

                if (!TextUtils.isEmpty(patientProfile.getPatientName())) {
                    patientMeta.put("name", patientProfile.getPatientName());
                }

                if (!TextUtils.isEmpty(patientProfile.getGender())) {
                    patientMeta.put("sex", patientProfile.getGender());
                }

                patientMeta.put("age", patientProfile.getPatientAge());

                array.put(patientMeta);

            }

            return array.toString();

        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
}
