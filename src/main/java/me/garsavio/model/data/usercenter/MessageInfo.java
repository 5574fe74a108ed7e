/*
 * Models one user message parsed from JSON: time, hash, text, a type string and a nested
 * extra-info object. The MESSAGE_TYPE constants give the type values to compare against. The
 * viewed flag and id are plain fields outside the JSON mapping.
 */
package me.garsavio.model.data.usercenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MessageInfo extends JSONableObject {

    public static final String MESSAGE_TYPE_COMMENT = "comment";
    public static final String MESSAGE_TYPE_FREEDOC = "volunteer";
    public static final String MESSAGE_TYPE_MESSAGE = "message";
    public static final String MESSAGE_TYPE_NEWS = "news";
    public static final String MESSAGE_TYPE_REGISTER = "register";
    public static final String MESSAGE_TYPE_DOC_TOPIC = "doctor_topic";
    public static final String MESSAGE_TYPE_TEL = "tel";
    public static final String MESSAGE_TYPE_ADS = "ad";
    public static final String MESSAGE_TYPE_REFUND = "refund";
    public static final String MESSAGE_TYPE_GRAPH = "graph";
    public static final String MESSAGE_TYPE_NEW_VERSION = "new_version";
    public static final String MESSAGE_TYPE_WEAR_DATA = "wearable_data";
    public static final String MESSAGE_TYPE_WEAR_REPORT = "wearable_report";

    @JSONDict(key = "time")
    public String time;

    /**
     * Filled from the md5_hash key, although the field is named hash_key.
     */
    @JSONDict(key = "md5_hash")
    public String hash_key;

    @JSONDict(key = "message")
    public String content;

    @JSONDict(key = "type")
    public String type;

    @JSONDict(key = "extra_info")
    public MessageExtraInfo extraInfo;

    /**
     * 是否已被看过
     */
    public int isViewed = 0;

    /**
     * Like isViewed, has no JSON key, so both stay 0 unless they are assigned outside parsing.
     */
    public int id = 0;

    /**
     * Extra details attached to a message. On a new instance the problem, register, news and topic
     * ids and the url start as empty strings, while title and the doctor fields start as null and
     * the counters start at 0.
     */
    public static class MessageExtraInfo extends JSONableObject {
        @JSONDict(key = "problem_id")
        public String problemId = "";

        @JSONDict(key = "register_id")
        public String registerId = "";

        @JSONDict(key = "news_id")
        public String newsId = "";

        @JSONDict(key = "topic_id")
        public String topicId = "";

        /**
         * Parsed as an integer, unlike the string ids above it.
         */
        @JSONDict(key = "type_id")
        public int typeId;

        @JSONDict(key = "url")
        public String url = "";

        @JSONDict(key = "title")
        public String title;

        @JSONDict(key = "doctor_id")
        public String doctorId;

        @JSONDict(key = "doctor_name")
        public String doctorName;

        @JSONDict(key = "clinic_no")
        public int clinicNo;

        @JSONDict(key = "index_num")
        public int indexNum;

        @JSONDict(key = "record_num")
        public int recordNum;

    }

}
