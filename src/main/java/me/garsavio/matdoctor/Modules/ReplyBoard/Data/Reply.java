/*
 * Holds one reply record filled from JSON through the @JSONDict field annotations, plus two nested
 * records for the reply's origin and for a quoted reply. Some JSON keys feed more than one field:
 * "tip", "program" and "topic" each appear on two fields, so the same JSON object is read both
 * into a generic ReplyOrigin and into a typed model. getIntent uses mReplyType to choose which of
 * those fields to read when it builds a navigation Intent, so the fields that matter depend on the
 * reply type.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard.Data;

import android.content.Context;
import android.content.Intent;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.askdoc.DoctorService.Topic.TopicRepliesActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.data.HealthProgramTip;
import me.garsavio.model.data.ClinicDoctor;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class Reply extends JSONableObject {

    /**
     * Values of the JSON "type" field. getIntent has branches only for TYPE_HEALTH_PROGRAM and
     * TYPE_TOPIC, so a TYPE_NEWS reply gets a null Intent.
     */
    public static final String TYPE_TOPIC = "topic";

    public static final String TYPE_HEALTH_PROGRAM = "hp";

    public static final String TYPE_NEWS = "news";

    @JSONDict(key = "id")
    private int mReplyId;

    @JSONDict(key = "nickname")
    private String mNickname;

    @JSONDict(key = "image")
    private String mImageUrl;

    @JSONDict(key = "content")
    private String mContent;

    @JSONDict(key = "created_time")
    private String mCreatedTime;

    @JSONDict(key = "type")
    private String mReplyType;

    /**
     * Read from the same "tip" key as mProgramTip, giving a generic origin view of the tip object.
     */
    @JSONDict(key = "tip")
    private ReplyOrigin mReplyOrigin2;

    /**
     * Lists three keys, so it can be filled from a program, news or topic object. getIntent reads
     * it for topic replies, and SentReplyListViewHolder reads it for "hp" and "news" replies.
     */
    @JSONDict(key = {"program", "news", "topic"})
    private ReplyOrigin mReplyOrigin;

    @JSONDict(key = "program")
    private HealthProgram mProgram;

    @JSONDict(key = "tip")
    private HealthProgramTip mProgramTip;

    @JSONDict(key = "topic")
    private TopicDetail mTopic;

    @JSONDict(key = "quote")
    private ReplyQuote mQuote;

    @JSONDict(key = "doctor")
    private ClinicDoctorDetail doctor;

    public ReplyOrigin getReplyOrigin() {
        return mReplyOrigin;
    }

    public ReplyOrigin getReplyOrigin2() {
        return mReplyOrigin2;
    }

    public ReplyQuote getQuote() {
        return mQuote;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getContent() {
        return mContent;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public int getReplyId() {
        return mReplyId;
    }

    public String getReplyType() {
        return mReplyType;
    }

    public TopicDetail getTopic() {
        return mTopic;
    }

    public ClinicDoctorDetail getDoctor() {
        return doctor;
    }

    /**
     * Returns null for news replies and for any unknown or null type. For "hp", both mProgram and
     * mProgramTip must be set, or the getter calls throw NullPointerException. For "topic",
     * mReplyOrigin must be set.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;
        if (TYPE_HEALTH_PROGRAM.equals(mReplyType)) {
            intent = NV.buildIntent(context, HealthProgramTipActivity.class,
                    "hp5", mProgram.getId(),
                    "z4", mProgram.getType(),
                    "hp7_2", mProgram.getTitle(),
                    "hp6", mProgramTip.getId(),
                    "z6", mProgramTip.getTitle(),
                    "z5", mProgramTip.getUrl());
        } else if (TYPE_TOPIC.equals(mReplyType)) {
            // The origin id is passed as a string, so id 42 becomes "42".
            intent = NV.buildIntent(context, TopicRepliesActivity.class,
                    "topic_id", Integer.toString(mReplyOrigin.getOriginId()),
                    "topic_content", mReplyOrigin.getContent(),
                    "topic_image", mReplyOrigin.getImageUrl());
        }
        return intent;
    }

    /**
     * Generic view of the item a reply belongs to. mContent lists both "content" and "title", so
     * it can be filled from either key.
     */
    public static class ReplyOrigin extends JSONableObject {

        @JSONDict(key = "id")
        private int mOriginId;

        @JSONDict(key = {"content", "title"})
        private String mContent;

        @JSONDict(key = "image")
        private String mImageUrl;

        @JSONDict(key = "type")
        private String mType;

        public int getOriginId() {
            return mOriginId;
        }

        public String getContent() {
            return mContent;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getType() {
            return mType;
        }

    }

    /**
     * The earlier reply that this reply quotes. SentReplyListViewHolder shows it in preference to
     * the origin when it is present.
     */
    public static class ReplyQuote extends JSONableObject {

        @JSONDict(key = "id")
        private int mReplyId;

        @JSONDict(key = "content")
        private String mContent;

        @JSONDict(key = "nickname")
        private String mNickname;

        @JSONDict(key = "image")
        private String mImageUrl;

        @JSONDict(key = "created_time")
        private String mCreatedTime;

        @JSONDict(key = "doctor")
        private ClinicDoctor mClinicDoctor;

        public int getReplyId() {
            return mReplyId;
        }

        public String getCreatedTime() {
            return mCreatedTime;
        }

        public String getContent() {
            return mContent;
        }

        public String getNickname() {
            return mNickname;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public ClinicDoctor getClinicDoctor() {
            return mClinicDoctor;
        }

    }

}
