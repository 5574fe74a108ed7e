/*
 * Collects information related to one problem from a JSON object: a related disease, channel info,
 * similar problems and doctor recommendations. fromJSONObject builds each part with that part's
 * own fromJSONObject and stops at the first exception, keeping what was parsed up to that point.
 * RelatedDisease reads its id, digest and name with fallbacks.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemRelatedInfo {

    private ChannelInfo mChannelInfo;
    private ArrayList<SimilarProblem> mSimilarProblemList;
    private RelatedDisease mRelatedDisease;
    private ArrayList<DoctorRecommends> mRecommendsList;

    public ArrayList<SimilarProblem> getSimilarProblemList() {
        return mSimilarProblemList;
    }

    public ChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    public ArrayList<DoctorRecommends> getRecommendsList() {
        return mRecommendsList;
    }

    public RelatedDisease getRelatedDisease() {
        return mRelatedDisease;
    }

    public ProblemRelatedInfo fromJSONObject(JSONObject jsonObject) {
        try {
            JSONObject diseaseObj = jsonObject.optJSONObject("disease");
            // When "disease" or "info_channel" is absent, the matching field keeps its prior
            // value, null on a new object.
            if (diseaseObj != null) {
                mRelatedDisease = new RelatedDisease().fromJSONObject(diseaseObj);
            }
            JSONObject channelObj = jsonObject.optJSONObject("info_channel");
            if (channelObj != null) {
                mChannelInfo = new ChannelInfo().fromJSONObject(channelObj);
            }
            // Both lists are recreated on each call; an absent array leaves its list empty.
            mSimilarProblemList = new ArrayList<>();
            JSONArray similarArray = jsonObject.optJSONArray("similar_problems");
            int length;
            if (similarArray != null) {
                length = similarArray.length();
                for (int i = 0; i < length; ++i) {
                    // getJSONObject throws for an element that is not an object, which ends the
                    // whole parse; if that happens here, mRecommendsList is not created on that
                    // call.
                    JSONObject obj = similarArray.getJSONObject(i);
                    mSimilarProblemList.add(new SimilarProblem().fromJSONObject(obj));
                }
            }
            mRecommendsList = new ArrayList<>();
            JSONArray doctorArray = jsonObject.optJSONArray("doctor_recommends");
            // Returning early here has the same result as the return at the end, with the
            // recommendations list left empty.
            if (doctorArray == null) return this;
            length = doctorArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject obj = doctorArray.getJSONObject(i);
                mRecommendsList.add(new DoctorRecommends().fromJSONObject(obj));
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the method returns this with whichever
            // parts were filled before the failure.
            e.printStackTrace();
        }
        return this;
    }


    public static class RelatedDisease {

        private int mDiseaseId;
        private String mDigest;
        private String mName;

        public int getDiseaseId() {
            return mDiseaseId;
        }

        public String getDigest() {
            return mDigest;
        }

        public String getName() {
            return mName;
        }

        public RelatedDisease fromJSONObject(JSONObject jsonObj) {
            // The fallbacks give -1 for a missing id and "" for a missing digest or name.
            this.mDiseaseId = jsonObj.optInt("id", -1);
            this.mDigest = jsonObj.optString("digest", "");
            this.mName = jsonObj.optString("name", "");
            return this;
        }

    }

}
