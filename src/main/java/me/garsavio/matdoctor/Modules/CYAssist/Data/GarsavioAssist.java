/*
 * A JSON-mapped assistant message with title, time, type, md5 digest and nested content, each
 * field bound by its JSONDict key. getIntent turns the type into a target screen.
 * VOLUNTEER_ACTIVITY, NEWS_PROMOTION and VERSION_UPDATE have no branch and return null. REDIRECT
 * and OTHER also return null when their URL is empty. Callers use the null result to decide
 * whether a row can be opened.
 */
package me.garsavio.matdoctor.Modules.CYAssist.Data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.FeedbackActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryTabActivity;
import me.garsavio.askdoc.DoctorService.vip.VipIntroActivity;
import me.garsavio.matdoctor.Activities.UserCenter.TelecomPromotionActivity;
import me.garsavio.matdoctor.Modules.CYAct.CYActWapActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;

public class GarsavioAssist extends JSONableObject {
    public static final String TYPE_HEALTH_MSG = "HEALTH_MSG";

    public static final String TYPE_REPLIES = "NEW_REPLY";
    public static final String TYPE_VOLUNTEER = "VOLUNTEER_ACTIVITY";
    public static final String TYPE_TEL_CONFIRM = "TEL_CONFIRM";
    public static final String TYPE_FEEDBACK_REPLY = "FEEDBACK_REPLY";
    public static final String TYPE_PROBLEM_IN_QUEUE = "PROBLEM_IN_QUEUE";

    public static final String TYPE_NEWPLAN = "NEW_HEALTH_PROGRAM";
    public static final String TYPE_NEWS_PROMO = "NEWS_PROMOTION";
    public static final String TYPE_TELECOM_PROMOTION = "TELECOM_PROMOTION";
    public static final String TYPE_VERSION_UPDATE = "VERSION_UPDATE";
    public static final String TYPE_VIP_EXPIRED_REMIND = "VIP_EXPIRED_REMIND";

    public static final String TYPE_REDIRECT = "REDIRECT";
    public static final String TYPE_OTHER = "OTHER";

    @JSONDict(key = "title")
    private String mTitle;
    @JSONDict(key = "time")
    private String mTime;
    @JSONDict(key = "content")
    private AssistContent mContent;
    @JSONDict(key = "type")
    private String mType;
    /**
     * AssistHistoryManager treats this digest as a message's identity when it merges history.
     */
    @JSONDict(key = "md5")
    private String mHashDigest;

    public String getTitle() {
        return mTitle;
    }

    public String getTime() {
        return mTime;
    }

    public AssistContent getContent() {
        return mContent;
    }

    public String getType() {
        return mType;
    }

    public String getHashDigest() {
        return mHashDigest;
    }

    public Intent getIntent(Context context) {
        Intent intent = null;
        if (mType.equals(TYPE_REPLIES)) {
            intent = NV.buildIntent(context, ProblemHistoryActivity600.class);
        } else if (mType.equals(TYPE_TEL_CONFIRM)) {
            intent = NV.buildIntent(context, ProblemHistoryActivity600.class);
        } else if (mType.equals(TYPE_HEALTH_MSG)) {
            intent = NV.buildIntent(context, HealthProgramListActivity.class);
        } else if (mType.equals(TYPE_NEWPLAN)) {
            intent = NV.buildIntent(context, HealthProgramListActivity.class);
        } else if (mType.equals(TYPE_FEEDBACK_REPLY)) {
            // FeedbackActivity receives the extra "h0" set to 1.
            intent = NV.buildIntent(context, FeedbackActivity.class,
                    "h0", 1);
        } else if (mType.equals(TYPE_VIP_EXPIRED_REMIND)) {
            intent = NV.buildIntent(context, VipIntroActivity.class);
        } else if (mType.equals(TYPE_TELECOM_PROMOTION)) {
            // The message goes under "z6" and the URL under "z5", the same key pair that
            // CYActWapActivity receives elsewhere.
            intent = NV.buildIntent(context,
                    TelecomPromotionActivity.class,
                    "z6", mContent.getMessage(),
                    "z5", mContent.getUrl());
        } else if (mType.equals(TYPE_PROBLEM_IN_QUEUE)) {
            intent = NV.buildIntent(context, ProblemHistoryTabActivity.class);
        } else if (mType.equals(TYPE_REDIRECT) || mType.equals(TYPE_OTHER)) {
            // With an empty or null URL, no branch below runs and the result stays null.
            if (!TextUtils.isEmpty(getContent().getUrl())) {
                // Open URLs on the app's own hosts in the in-app web view
                try {
                    URL url = new URL(getContent().getUrl());
                    String host = url.getHost();
                    // Matching hosts open in the in-app web view and return at once. Any other
                    // host falls through to a generic view intent.
                    if (isHostInDomain(host, "app-host.example") || isHostInDomain(host, "app-site.example")) {
                        intent = NV.buildIntent(context, CYActWapActivity.class, 
                                "z5", getContent().getUrl(),
                                "z6", this.getTitle());
                        return intent;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri uri = Uri.parse(getContent().getUrl());
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        }

        return intent;
    }

    private static boolean isHostInDomain(String host, String domain) {
        // The dot in the suffix keeps look-alike hosts out. "m.app-host.example" matches, but
        // "otherapp-host.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * The nested payload. The image drives the row banner, url feeds redirects and promotions, and
     * new_version is checked by AssistHistoryManager for version-update entries.
     */
    public static class AssistContent extends JSONableObject {
        @JSONDict(key = "msg")
        private String mMessage;
        @JSONDict(key = "url")
        private String mUrl;
        @JSONDict(key = "image")
        private String mImage;
        @JSONDict(key = "id")
        private int mContentId;
        @JSONDict(key = "new_updates")
        private String mNewUpdate;
        @JSONDict(key = "new_version")
        private String mNewVersion;

        public String getMessage() {
            return mMessage;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getImage() {
            return mImage;
        }

        public int getContentId() {
            return mContentId;
        }

        public String getNewUpdate() {
            return mNewUpdate;
        }

        public String getNewVersion() {
            return mNewVersion;
        }
    }
}
