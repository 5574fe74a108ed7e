/*
 * Decodes a JSON object whose numeric keys are clinic ids mapped to online-doctor counts,
 * alongside a "total" field; fromJSONObject fills the map and getOnlineDoctor reads it, returning
 * 0 for any clinic it lacks.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Data;

import java.util.HashMap;
import java.util.Iterator;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

public class OnlineDoctors extends JSONableObject {

    @JSONDict(key ="total")
    private int mTotalNumbers = 0;

    private HashMap<Integer, Integer> mDoctorsMap = new HashMap<Integer, Integer>();

    public int getTotalNumbers() {
        return mTotalNumbers;
    }

    @Override
    public Object fromJSONObject(JSONObject jsonObj){
        super.fromJSONObject(jsonObj);
        // Every key is visited, "total" included; keys that are not integers, or whose values are
        // not ints, print a stack trace and are skipped, so {"total":5,"12":3} yields the map
        // {12:3}.
        Iterator it = jsonObj.keys();
        while (it.hasNext()){
            String key = (String)it.next();
            int value = 0;
            try{
                Integer.parseInt(key);
                value = jsonObj.getInt(key);
            } catch (Exception e){
                e.printStackTrace();
                continue;
            }
            mDoctorsMap.put(Integer.parseInt(key), value);
        }
        return this;
    }

    public int getOnlineDoctor(int clinicId){
        return mDoctorsMap != null && mDoctorsMap.get(clinicId) != null ? mDoctorsMap.get(clinicId) : 0;
    }
}
