/*
 * Keeps the cached list of patient profiles, with at most one profile marked as selected after
 * setSelected or addProfileLocally. The list is persisted through the DataManager base class as a
 * JSON array string under "PatientProfileManager". A remote query builds PatientProfileInfo
 * objects from monitored objects and replaces the cache, carrying the previous selection across by
 * patient ID. Submit and delete web operations change the server first. Only their success
 * callbacks update the local cache and then notify the caller's listener.
 */
package me.garsavio.model.datamanager;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.DeletePatientProfileInfoOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.SubmitPatientProfileOperation;
import me.garsavio.model.utils.RefreshService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manage patient profile
 */
public class PatientProfileManager extends DataManager<ArrayList<PatientProfileInfo>> {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PatientProfileManager sInstance = null;

    public static PatientProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new PatientProfileManager();
        }
        return sInstance;
    }

    @Override
    protected String getDataFileName() {
        return "PatientProfileManager";
    }

    /**
     * Marks the profile with a matching ID as selected and clears every other profile. If no ID
     * matches, nothing remains selected. The list is written back even when it is null.
     */
    public void setSelected(int patientId) {
        // update local data
        ArrayList<PatientProfileInfo> localData = getLocalData();
        if (localData != null) {
            for (PatientProfileInfo patientProfileInfo : localData) {
                if (patientProfileInfo.getPatientId() == patientId) {
                    patientProfileInfo.setIsSelected(true);
                } else {
                    patientProfileInfo.setIsSelected(false);
                }
            }
        }
        setLocalData(localData);
    }

    /**
     * Returns the first selected profile found, or null when there is no cache or no profile is
     * selected.
     */
    public PatientProfileInfo getSelectedPatientProfile() {
        ArrayList<PatientProfileInfo> localData = getLocalData();
        if (localData != null) {
            for (PatientProfileInfo patientProfileInfo : localData) {
                if (patientProfileInfo.isIsSelected()) {
                    return patientProfileInfo;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the cache while keeping the selection. For example, if profile 7 was selected
     * before and the new list holds 3 and 7, then 7 ends up selected and 3 does not.
     */
    public void setPatientProfiles(ArrayList<PatientProfileInfo> patientProfileList) {
        // record currently selected profile
        int patientId = -1;
        ArrayList<PatientProfileInfo> localData = getLocalData();
        if (localData != null) {
            for (PatientProfileInfo patientProfileInfo : localData) {
                if (patientProfileInfo.isIsSelected()) {
                    patientId = patientProfileInfo.getPatientId();
                    break;
                }
            }
        }

        // refresh selected status
        if (patientId != -1 && patientProfileList != null) {
            for (PatientProfileInfo patientProfileInfo : patientProfileList) {
                patientProfileInfo.setIsSelected(patientProfileInfo.getPatientId() == patientId);
            }
        }

        // update local cache
        setLocalData(patientProfileList);
    }

    @Override
    protected ArrayList<PatientProfileInfo> localDataFromString(String str) {
        // Parse errors are swallowed. The result holds only the profiles read before the first bad
        // element, or is empty when the string is not a JSON array.
        ArrayList<PatientProfileInfo> profiles = new ArrayList<PatientProfileInfo>();
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject o = array.getJSONObject(i);
                PatientProfileInfo patientProfileInfo = new PatientProfileInfo();
                patientProfileInfo.fromJSONObject(o);
                profiles.add(patientProfileInfo);
            }
        } catch (Exception e) {
        }
        return profiles;
    }

    @Override
    protected String localDataToString(ArrayList<PatientProfileInfo> data) {
        // This is the inverse of localDataFromString. The data must be non-null, because the
        // for-each loop dereferences it.
        JSONArray array = new JSONArray();
        for (PatientProfileInfo patientProfileInfo : data) {
            array.put(patientProfileInfo.toJSONObject());
        }
        return array.toString();
    }

    @Override
    public void getRemoteData(Context context, final OnGetRemoteDataListener listener) {
        // Queries the server's monitored objects. The response is parsed into QueryObjects, and
        // its "objects" list supplies the profiles.
        MatOperation matOperation = new MatOperation(context, "MSG_QUERY_MONITORED_OBJECT_REQ",
                new Object[]{ "objects", "" }, true, false, QueryObjects.class,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                        QueryObjects queryObjects = (QueryObjects)result.getData();
                        ArrayList<PatientProfileInfo> profileInfos = null;

                        // Null entries are skipped. If the response or its list is null,
                        // profileInfos stays null, and null is both cached and passed to the
                        // listener.
                        if (queryObjects != null && queryObjects.objects != null) {
                            profileInfos = new ArrayList<PatientProfileInfo>(queryObjects.objects.size());
                            for (int i = 0; i < queryObjects.objects.size(); ++i) {
                                if (queryObjects.objects.get(i) != null) {
                                    profileInfos.add(queryObjects.objects.get(i).toPatientProfileInfo());
                                }
                            }
                        }


                        setPatientProfiles(profileInfos);

                        if (listener != null) {
                            listener.onGetRemoteDataFinish(profileInfos, null);
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception e) {
                        // On failure the cache is left untouched, the PATIENT_PROFILE_LIST key is
                        // flagged in RefreshService, and the exception goes to the listener.
                        RefreshService.setRefresh(RefreshService.Key.PATIENT_PROFILE_LIST);
                        if (listener != null) {
                            listener.onGetRemoteDataFinish(null, e);
                        }
                    }
                });

        matOperation.sendOperation(getScheduler(context));
    }

    /**
     * Removes only the first profile with this ID, and writes the cache only if one was removed.
     */
    private void removeProfileLocally(int patientId) {
        ArrayList<PatientProfileInfo> localData = getLocalData();

        boolean needSet = false;
        if (localData != null && localData.size() > 0) {
            for (int i = 0; i < localData.size(); ++i) {
                PatientProfileInfo patientProfileInfo = localData.get(i);
                if (patientId == patientProfileInfo.getPatientId()) {
                    needSet = true;
                    localData.remove(i);
                    break;
                }
            }
        }

        if (needSet) {
            setLocalData(localData);
        }
    }

    /**
     * Inserts or updates a profile. For an existing ID, age, birthday, name and gender are copied
     * onto the cached entry and its selection flag is unchanged. Otherwise the new profile is
     * appended and becomes the only selected one.
     */
    private void addProfileLocally(PatientProfileInfo newPatientProfile) {
        ArrayList<PatientProfileInfo> localData = getLocalData();

        boolean needSet = false;
        boolean needNew = false;
        if (localData != null && localData.size() > 0) {
            for (PatientProfileInfo patientProfileInfo : localData) {
                if (newPatientProfile.getPatientId() == patientProfileInfo.getPatientId()) {
                    needSet = true;
                    patientProfileInfo.setPatientAge(newPatientProfile.getPatientAge());
                    patientProfileInfo.setBirthday(newPatientProfile.getBirthday());
                    patientProfileInfo.setPatientId(newPatientProfile.getPatientId());
                    patientProfileInfo.setPatientName(newPatientProfile.getPatientName());
                    patientProfileInfo.setGender(newPatientProfile.getGender());
                    break;
                }
            }
        } else {
            // A null cache and an empty list both take this path, so a fresh list is created
            // before the append.
            needNew = true;
        }

        if (!needSet) {
            if (needNew) {
                localData = new ArrayList<PatientProfileInfo>();
            }

            // Clears every other selection so that the newly added profile is the only one
            // selected.
            for (PatientProfileInfo patientProfileInfo : localData) {
                patientProfileInfo.setIsSelected(false);
            }

            localData.add(newPatientProfile);
            newPatientProfile.setIsSelected(true);
        }


        // The cache is saved in both cases, because an update changes the cached object in place.
        setLocalData(localData);

    }

    /**
     * Submits the profile to the server. On success, the profile returned by the server is
     * inserted or updated locally before the listener is told.
     */
    public void modifyPatientInfo(Context context, int patientID, String patientName, PatientProfileInfo.NewAge age, String patientGender,
            final OnPatientOperationFinishListener listener) {
        WebOperationScheduler scheduler = getScheduler(context);
        SubmitPatientProfileOperation submitPatientProfileOperation = new SubmitPatientProfileOperation(patientID,
                patientName, age, patientGender, 1,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        PatientProfileInfo patientProfile = (PatientProfileInfo)result.getData();
                        addProfileLocally(patientProfile);
                        if (listener != null) {
                            listener.onPatientOperationFinish(patientProfile, null);
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        if (listener != null) {
                            listener.onPatientOperationFinish(null, exception);
                        }
                    }
                });
        scheduler.sendOperation(submitPatientProfileOperation);
    }

    /**
     * Passes -1 as the patient ID, so creating a profile reuses the modify request. The
     * relationship argument is ignored.
     */
    public void addPatientInfo(Context context, String patientName, PatientProfileInfo.NewAge age, String patientGender, int relationship,
            final OnPatientOperationFinishListener listener) {
        // relationship not used
        modifyPatientInfo(context, -1, patientName, age, patientGender, listener);
    }

    /**
     * Deletes on the server first, and removes the cached profile only after the server reports
     * success. On success the listener receives null for both the profile and the exception.
     */
    public void removePatientInfo(Context context, final int patientId,
            final OnPatientOperationFinishListener listener) {
        WebOperationScheduler scheduler = getScheduler(context);
        DeletePatientProfileInfoOperation deletePatientProfileInfoOperation = new DeletePatientProfileInfoOperation(
                patientId, new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        // remove local patient profile cache
                        removeProfileLocally(patientId);
                        listener.onPatientOperationFinish(null, null);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        listener.onPatientOperationFinish(null, exception);
                    }
                });
        scheduler.sendOperation(deletePatientProfileInfoOperation);
    }

    /**
     * Response wrapper for the monitored-object query. Each element of the "objects" key is
     * converted with toPatientProfileInfo.
     */
    public static class QueryObjects extends MatOperation.MatResonseJsonObject {
        @JSONDict(key = "objects")
        public ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> objects;
    }

    /**
     * The exception is null on success. The profile is null on failure and on removal.
     */
    public interface OnPatientOperationFinishListener {
        public void onPatientOperationFinish(PatientProfileInfo patientProfileInfo, Exception exception);
    }

}
