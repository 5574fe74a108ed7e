/*
 * Holds one monitored object's profile as a JSON record mapped by annotations, and sends that
 * record as a request body. MATMonitoredObject inherits the common response header fields and adds
 * profile, device and dimension fields. @JSONDict binds each of these fields to a JSON key.
 * dimensionList is a comma-separated string of 1-based codes; the helper methods turn it into text
 * codes, integers or a joined description through the shared dimension tables. The outer
 * operation's constructor stamps a message type onto an object the caller passes in and serializes
 * it into mRequestData, which MatOperation then posts.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.network.WebOperation;

public class MatMonitoredObjectOperation extends MatOperation {
    /**
     * 监控对象的信息
     */
    public static class MATMonitoredObject extends MatOperation.MatResonseJsonObject {

        public static final String KEY_APPTYPE = "appType";
        public static final String KEY_BIRTHDAY = "birthday";
        public static final String KEY_DESC = "desc";
        public static final String KEY_DIMENSIONLIST = "dimensionList";
        public static final String KEY_HEIGHT = "height";
        public static final String KEY_ISOWNER = "isOwner";
        public static final String KEY_OBJECTID = "objectID";
        public static final String KEY_OBJECTNAME = "objectName";
        public static final String KEY_OBJECTPHOTO = "objectPhoto";
        public static final String KEY_RELATION = "relation";
        public static final String KEY_SEX = "sex";
        public static final String KEY_WEIGHT = "weight";

        /**
         * Position i holds the code for dimension value i+1. dimensionDescStrs must keep the same
         * order, because the static block pairs the two arrays by index.
         */
        private static String[] dimension = {"wendu", "xueya", "xuetang",
                "xinglv", "taixing"};
        private static final String[] dimensionDescStrs = {"体温", "血压", "血糖",
                "心率", "胎心"};
        private static final HashMap<String, String> dimensionDescMap = new HashMap<String, String>();

        static {
            // Runs once when the class loads and fills the map with the five code-to-label pairs.
            for (int i = 0; i < dimension.length; i++) {
                dimensionDescMap.put(dimension[i], dimensionDescStrs[i]);
            }
        }

        @JSONDict(key = KEY_APPTYPE)
        public String appType;

        @JSONDict(key = KEY_BIRTHDAY)
        public long birthday;

        @JSONDict(key = "datastreams")
        public String datastreams;

        @JSONDict(key = KEY_DESC)
        public String desc;

        @JSONDict(key = "deviceID")
        public int deviceID;

        @JSONDict(key = "deviceIMEI")
        public String deviceIMEI;

        @JSONDict(key = "devicePhoneNo")
        public String devicePhoneNo;

        @JSONDict(key = "deviceSN")
        public String deviceSN;

        @JSONDict(key = "deviceType")
        public String deviceType;

        /**
         * A comma-separated list of 1-based indices into dimension, e.g. "1,3". The getDimension
         * helpers parse it, and toPatientProfileInfo copies it unchanged into
         * PatientProfileInfo.dimensions.
         */
        @JSONDict(key = KEY_DIMENSIONLIST)
        public String dimensionList;

        @JSONDict(key = KEY_HEIGHT)
        public String height;

        @JSONDict(key = "isActivate")
        public String isActivate;

        @JSONDict(key = KEY_ISOWNER)
        public int isOwner;

        @JSONDict(key = KEY_OBJECTID)
        public int objectID;

        @JSONDict(key = KEY_OBJECTNAME)
        public String objectName;

        @JSONDict(key = KEY_OBJECTPHOTO)
        public String objectPhoto;

        @JSONDict(key = KEY_RELATION)
        public String relation;

        @JSONDict(key = "sdDeviceID")
        public String sdDeviceID;

        @JSONDict(key = "sdDeviceKey")
        public String sdDeviceKey;

        @JSONDict(key = KEY_SEX)
        public String sex;

        @JSONDict(key = "switchState")
        public String switchState;

        @JSONDict(key = KEY_WEIGHT)
        public String weight;

        @JSONDict(key = "alertsettings")
        public ArrayList<AlertSettingOperation.AlertSetting> alertsettings;

        /**
         * Maps each entry through dimension[n-1], so "2,5" yields [xueya, taixing]. Returns null,
         * not an empty list, when dimensionList is null or empty. A non-numeric entry is printed
         * and skipped, so the result can be shorter than the input.
         */
        public ArrayList<String> getDimensionList() {
            ArrayList<String> res = null;
            if (dimensionList != null && !dimensionList.equals("")) {
                String[] sub = dimensionList.split(",");
                res = new ArrayList<String>(sub.length);
                for (int i = 0; i < sub.length; i++) {
                    try {
                        res.add(dimension[Integer.parseInt(sub[i]) - 1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return res;
        }

        /**
         * Does the same mapping as the instance method, but on a string the caller passes in, so
         * no object is needed.
         */
        public static ArrayList<String> getDimensionList(String dimStr) {
            ArrayList<String> res = null;
            if (dimStr != null && !dimStr.equals("")) {
                String[] sub = dimStr.split(",");
                res = new ArrayList<String>(sub.length);
                for (int i = 0; i < sub.length; i++) {
                    try {
                        res.add(dimension[Integer.parseInt(sub[i]) - 1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return res;
        }

        /**
         * Returns the codes as stored, 1-based: "1,3" gives [1, 3]. Unlike getDimensionList, a
         * non-numeric entry throws NumberFormatException out of this method.
         */
        public ArrayList<Integer> getDimensionIntValueArray() {
            ArrayList<Integer> res = null;
            if (dimensionList != null && !dimensionList.equals("")) {
                String[] sub = dimensionList.split(",");
                if (sub != null) {
                    res = new ArrayList<Integer>(sub.length);

                    for (int i = 0; i < sub.length; i++) {
                        res.add(Integer.parseInt(sub[i]));
                    }
                }
            }
            return res;
        }

        /**
         * Returns 0-based indices into dimension: "1,3" gives [0, 2]. Returns null when
         * dimensionList is null or empty.
         */
        public ArrayList<Integer> getDimensionIntArray() {
            ArrayList<Integer> res = null;
            if (dimensionList != null && !dimensionList.equals("")) {
                String[] sub = dimensionList.split(",");
                if (sub != null) {
                    res = new ArrayList<Integer>(sub.length);

                    for (int i = 0; i < sub.length; i++) {
                        res.add(Integer.parseInt(sub[i]) - 1);
                    }
                }
            }
            return res;
        }

        /**
         * This static 0-based variant returns an empty list instead of null for a null or empty
         * string, so callers can loop over the result without a null check.
         */
        public static ArrayList<Integer> getDimensionIntList(String dims) {
            ArrayList<Integer> res = null;
            if (dims == null || dims.equals("")) {
                res = new ArrayList<Integer>();
            } else {
                String[] sub = dims.split(",");
                if (sub != null) {
                    res = new ArrayList<Integer>(sub.length);
                    for (int i = 0; i < sub.length; i++) {
                        res.add(Integer.parseInt(sub[i]) - 1);
                    }
                }
            }
            return res;
        }

        /**
         * Looks up each code from getDimensionList in dimensionDescMap and joins the labels with
         * "、"; "1,2" gives the first two labels. Returns "" when there are no dimensions.
         */
        public String getDimensionDescStr() {
            String res = "";

            StringBuilder builder = new StringBuilder();
            ArrayList<String> dims = getDimensionList();
            if (dims != null) {
                for (int i = 0; i < dims.size(); i++) {
                    builder.append(dimensionDescMap.get(dims.get(i)));
                    if (i < dims.size() - 1) {
                        builder.append("、");
                    }
                }

                res = builder.toString();
            }
            return res;
        }

        /**
         * Reads birthday as epoch milliseconds and subtracts calendar years only; month and day
         * are not compared.
         */
        public int getAgeInYear(long nowTimeInMills) {
            Date nowDate = new Date(nowTimeInMills);
            Date birthdayDate = new Date(birthday);
            int year = nowDate.getYear() - birthdayDate.getYear();
            return year;
        }

        /**
         * Copies the fields a patient profile needs. Age is taken from the system clock at call
         * time. A sex of "1" picks the first gender label; any other value, null included, picks
         * the second.
         */
        public PatientProfileInfo toPatientProfileInfo() {
            PatientProfileInfo info = new PatientProfileInfo();
            info.setPatientId(objectID);
            info.setPatientName(objectName);
            info.setBirthday(Long.toString(birthday));
            info.setGender("1".equals(sex) ? "男" : "女");
            info.setPatientAge(getAgeInYear(System.currentTimeMillis()));
            info.dimensions = dimensionList;
            return info;
        }

        /**
         * Returns a drawable resource id chosen by age band: under 7, 7–40, 41–65, and 66 or over.
         * For example, age 40 gets the boy or girl icon and age 41 the man or woman icon.
         */
        public static int getDefaultPhotoByAge(int age, boolean isMale) {
            int res = 0;
            if (isMale) {
                // male
                if (age < 7) {
                    res = R.drawable.icon_default_babyboy;
                } else if (age < 41) {
                    res = R.drawable.icon_default_boy;
                } else if (age < 66) {
                    res = R.drawable.icon_default_man;
                } else {
                    res = R.drawable.icon_default_oldman;
                }
            } else {
                // female
                if (age < 7) {
                    res = R.drawable.icon_default_babygirl;
                } else if (age < 41) {
                    res = R.drawable.icon_default_girl;
                } else if (age < 66) {
                    res = R.drawable.icon_default_woman;
                } else {
                    res = R.drawable.icon_default_oldwoman;
                }
            }
            return res;
        }
    }

    /**
     * mServerAdd is left unset here, so getServerAddress falls back to the authenticated root URL.
     */
    public MatMonitoredObjectOperation(Context context,
            String msgtype,
            MATMonitoredObject object,
            WebOperation.WebOperationCallback... callbacks) {
        super(callbacks);
        this.context = context;
        // Writes msgType into the caller's own object, so that object is changed. The body is that
        // object's JSON alone, without the token, msgSeq and other header fields that
        // format2MatJsonString adds.
        object.msgType = msgtype;
        mRequestData = object.toJSONObject().toString();
    }
}
