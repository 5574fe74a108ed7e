/*
 * Builds a MatOperation whose request data is the given AlertSetting, tagged with msgType and
 * serialized to JSON text.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class AlertSettingOperation extends MatOperation {

    public AlertSettingOperation(Context context, String msgType, AlertSetting object,
            WebOperationCallback... callbacks) {
        super(callbacks);
        this.context = context;
        // The caller's object is changed: its msgType is overwritten before serialization.
        object.msgType = msgType;
        mRequestData = object.toJSONObject().toString();
    }

    /**
     * Alert fields are mapped by their JSONDict keys; msgType is inherited from
     * MatResonseJsonObject's line.
     */
    public static class AlertSetting extends MatResonseJsonObject {

        @JSONDict(key = "asID")
        public int asID;

        @JSONDict(key = "asType")
        public String asType;

        @JSONDict(key = "asThreshold")
        public String asThreshold;

        @JSONDict(key = "asName")
        public String asName;

    }

}
