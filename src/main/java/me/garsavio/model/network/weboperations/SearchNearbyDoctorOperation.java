/*
 * Searches for doctors near a location by keyword. buildUrlQuery puts latitude, longitude and the
 * encoded keyword into the query string. parseResponseString reads a top-level JSON array and maps
 * each object into a NearbyDoctorDetail, which extends Doctor with distance, speciality,
 * department, hospital and a flag, each field tagged with the JSON key it corresponds to.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.data.Doctor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNearbyDoctorOperation extends WebGetOperation {

    public static class NearbyDoctorDetail extends Doctor {
        /**
         * Fixed serialization id for this subclass, since Doctor objects can be serialized.
         */
        private static final long serialVersionUID = 6017662690010602984L;

        public boolean isIsGarsavioDoctor() {
            return mIsGarsavioDoctor;
        }

        public void setIsGarsavioDoctor(boolean isGarsavioDoctor) {
            this.mIsGarsavioDoctor = isGarsavioDoctor;
        }

        public String getDistance() {
            return mDistance;
        }

        public void setDistance(String distance) {
            this.mDistance = distance;
        }

        public String getSpeciality() {
            return mSpeciality;
        }

        public void setSpeciality(String speciality) {
            this.mSpeciality = speciality;
        }

        public String getDepartment() {
            return mDepartment;
        }

        public void setDepartment(String department) {
            this.mDepartment = department;
        }

        public String getHospital() {
            return mHospital;
        }

        public void setHospital(String hospital) {
            this.mHospital = hospital;
        }

        /**
         * Each tag names the reply key for the field below it, such as "dist" for mDistance.
         */
        @JSONDict(key = { "is_garsavio_doctor" })
        private boolean mIsGarsavioDoctor;

        @JSONDict(key = { "dist" })
        private String mDistance;

        @JSONDict(key = { "good_at" })
        private String mSpeciality;

        @JSONDict(key = { "department_name" })
        private String mDepartment;

        @JSONDict(key = { "hospital_name" })
        private String mHospital;
    }

    private String query;

    private double latitude;
    private double longitude;
    private boolean isLocal;

    /**
     * The arguments come longitude first, then latitude; the URL writes them in the opposite
     * order. This form sets isLocal to true.
     */
    public SearchNearbyDoctorOperation(String typedQuery, double longitude, double latitude,
            WebOperationCallback callback) {
        super(callback);
        query = typedQuery;
        this.latitude = latitude;
        this.longitude = longitude;
        isLocal = true;
    }

    /**
     * Same as the constructor above, except isLocal is taken from the caller.
     */
    public SearchNearbyDoctorOperation(String typedQuery, double longitude, double latitude,
            boolean isLocal, WebOperationCallback callback) {
        super(callback);
        query = typedQuery;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isLocal = isLocal;
    }

    @Override
    public String buildUrlQuery() {
        // Coordinates are formatted with five decimals in Locale.US, so 39.9042 becomes
        // "39.90420" in any locale. The keyword is URL-encoded.
        return String.format(Locale.US, "/api/v4/nearby/doctor/search?la=%.5f&lo=%.5f&keyword=%s",
                latitude,
                longitude, URLEncoder.encode(query));
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
            String string) {
        WebOperationRequestResult result = null;

        try {
            // A JSON error leaves result null, so callers get null rather than a wrapped list; an
            // empty array gives a wrapped empty list.
            LinkedList<NearbyDoctorDetail> doctorList = new LinkedList<NearbyDoctorDetail>();
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for elements that are not objects.
                JSONObject obj = jsonArray.optJSONObject(i);
                NearbyDoctorDetail doctor = (NearbyDoctorDetail) new NearbyDoctorDetail().fromJSONObject(obj);
                // Entries for which fromJSONObject returns null are skipped, so the list can be
                // shorter than the array.
                if (doctor != null) {
                    doctorList.add(doctor);
                }
            }
            result = new WebOperationRequestResult(doctorList);
        } catch (JSONException e) {

        }

        return result;
    }
}
