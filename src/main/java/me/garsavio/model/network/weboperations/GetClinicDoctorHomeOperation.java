/*
 * Loads one doctor's identified profile by id and maps the JSON object reply onto the nested
 * ClinicDoctorHomeDetail. The id given to the constructor goes straight into the request path.
 * parseResponseString fills the detail through the JSONDict annotations, which tie each field to a
 * JSON key.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

public class GetClinicDoctorHomeOperation extends WebGetOperation {

    private String mDoctorId;

    /**
     * Profile values arrive through fromJSONObject using the JSONDict keys. Every field except the
     * public mHospital is private, so outside code reads them through the getters.
     */
    public static class ClinicDoctorHomeDetail extends JSONableObject {
        private static final long serialVersionUID = -1086781945953185266L;

        /**
         * One entry of the extra_info list, holding a name and its value.
         */
        public static class ExtraInfo extends JSONableObject {
            @JSONDict(key = "name")
            public String name;
            @JSONDict(key = "value")
            public String value;
        }
        @JSONDict(key = { "id", })
        private String mDoctorId;
        @JSONDict(key = { "name", })
        private String mDoctorName;
        @JSONDict(key = { "title", })
        private String mDoctorTitle;
        @JSONDict(key = { "image", })
        private String mDoctorImage;
        @JSONDict(key = { "level_title", })
        private String mLevelTitle;
        @JSONDict(key = { "clinic", })
        private String mClinic;
        @JSONDict(key = { "hospital", })
        public String mHospital;
        @JSONDict(key = { "extra_info", })
        private ArrayList<ExtraInfo> mExtraInfos;

        public String getDoctorId() {
            return mDoctorId;
        }

        public String getDoctorName() {
            return mDoctorName;
        }

        public String getDoctorTitle() {
            return mDoctorTitle;
        }

        public String getDoctorImage() {
            return mDoctorImage;
        }

        public String getLevelTitle() {
            return mLevelTitle;
        }

        public String getClinic() {
            return mClinic;
        }

        public String getHospital() {
            return mHospital;
        }

        public ArrayList<ExtraInfo> getExtraInfos() {
            return mExtraInfos;
        }
    }

    public GetClinicDoctorHomeOperation(String doctorId, WebOperationCallback callback) {
        super(callback);
        this.mDoctorId = doctorId;
    }

    @Override
    public String buildUrlQuery() {
        // The id is inserted without encoding; e.g. id abc gives
        // /api/v5/doctor/abc/identified_info.
        return String.format("/api/v5/doctor/%s/identified_info", mDoctorId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        // detail stays null when the reply is not a JSON object or the mapping throws. The error
        // is logged, and a result wrapping null is still returned.
        ClinicDoctorHomeDetail detail = null;
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            detail = (ClinicDoctorHomeDetail) new ClinicDoctorHomeDetail().fromJSONObject(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebOperationRequestResult(detail);
    }
}
