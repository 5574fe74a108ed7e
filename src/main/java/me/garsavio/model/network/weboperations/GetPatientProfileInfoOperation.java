/*
 * Fetches patient profile records, either without an id or for one id, and turns the JSON array
 * reply into a list of PatientProfileInfo objects. The id chosen at construction decides the URL.
 * parseString does the conversion; it is public and static, so other code can reuse it without
 * making a request.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.data.PatientProfileInfo;

import org.json.JSONArray;

public class GetPatientProfileInfoOperation extends WebGetOperation {
    /**
     * -1 means no id was given; the one-argument constructor leaves it at -1, and buildUrlQuery
     * then omits the id parameter.
     */
    private int id = -1;
    
    public GetPatientProfileInfoOperation(int id, WebOperationCallback a_callback) {
        super(a_callback);
        this.id = id;
    }
    
    public GetPatientProfileInfoOperation(WebOperationCallback a_callback) {
        super(a_callback);
    }

    @Override
    public String buildUrlQuery() {
        if (id == -1) {
            return "/api/patient_profile/";
        }
        else {
            // For id 42 this gives "/api/patient_profile/?id=42".
            return String.format("/api/patient_profile/?id=%d", id);
        }
    }
    
    /**
     * Returns null, not an empty list, when the text is not a JSON array or any element fails to
     * convert, so one bad element discards the whole list.
     */
    public static ArrayList<PatientProfileInfo> parseString(String a_response) {
        ArrayList<PatientProfileInfo> patient_info_list = new ArrayList<PatientProfileInfo>();
        
        try {
            JSONArray json = new JSONArray(a_response);
            for(int i = 0; i < json.length(); ++i) {
                PatientProfileInfo info = (PatientProfileInfo) new PatientProfileInfo().fromJSONObject(json.optJSONObject(i));
                patient_info_list.add(info);
            }
            return patient_info_list;
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        ArrayList<PatientProfileInfo> patient_info_list = parseString(response);
        // A failed parse reaches the callback as a result wrapping null.
        return new WebOperationRequestResult(patient_info_list);
    }
}
