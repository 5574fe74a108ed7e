/*
 * Maps a server-supplied banner to the Intent that a tap on it should launch; its fields are bound
 * from JSON by the keys in their @JSONDict annotations. getIntent compares the type string with
 * the TYPE_ constants in order. It builds the Intent with NV.buildIntent, or with SuperLink2Local
 * for community links, passing url, title, shareKey or the nested news id as extras. Several types
 * share a target: graph and inquiry both open the doctor list with no extras, and topic and wap
 * build identical share-page intents.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.content.Intent;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.about.DownloadApps.GoldModuleDownloadAppsActivity;
import me.garsavio.about.Invite.Invite2MakeGoldActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListViewHolder;
import me.garsavio.askdoc.DoctorService.DoctorList.FamilyDoctorListViewHolder;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.askdoc.DoctorService.Reward.RewardHomeActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.model.utils.SuperLink2Local;

public class DocServiceBannerInfo extends JSONableObject {

    /**
     * These values are compared with the JSON "type" field, and matching is exact and
     * case-sensitive through String.equals.
     */
    public final static String TYPE_NEWS = "news";
    public final static String TYPE_GRAPH = "graph";
    public final static String TYPE_INQUIRY = "inquiry";
    public final static String TYPE_FAMILY_DOC = "family_doctor";
    public final static String TYPE_ADD_REG = "register_apply";
    public final static String TYPE_EMERGENCY_CALL = "ecall";
    public final static String TYPE_REWARD = "custom_demand";
    public final static String TYPE_TOPIC = "topic";
    public final static String TYPE_INSTALL_APP = "install_app";
    public final static String TYPE_INVITE_VIP = "invite_vip";
    public final static String TYPE_COMMUNITY = "community_detail";
    public final static String TYPE_COMMUNITY_TOPIC = "community_topic";
    public final static String TYPE_SHARE_WAP = "wap";
    public final static String TYPE_CYACT = "vltr";

    @JSONDict(key = "title")
    public String title;

    @JSONDict(key = "image")
    public String image;

    @JSONDict(key = "type")
    public String type;

    @JSONDict(key = "url")
    public String url;

    /**
     * Only the news branch reads this nested object, for its news id.
     */
    @JSONDict(key = "extra_info")
    public BannerExtraInfo extraInfo;

    /**
     * Only the topic and wap branches pass this value, under the "share_key" extra.
     */
    @JSONDict(key = "share_key")
    public String shareKey;

    /**
     * Returns null when type is null or matches none of the constants, so callers must check the
     * result before starting it. Calling equals on the constant keeps a null type from throwing.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;
        if (TYPE_NEWS.equals(type)) {
            intent = NV.buildIntent(context,
                    "me.garsavio.action.NewsDetail",
                    "z5", url,
                    "z6", this.title,
                    "z0", this.extraInfo.newsId);
        } else if (TYPE_GRAPH.equals(type)) {
            intent = NV.buildIntent(context, DoctorListActivity.class);
        } else if (TYPE_INQUIRY.equals(type)) {
            intent = NV.buildIntent(context, DoctorListActivity.class);
        } else if (TYPE_FAMILY_DOC.equals(type)) {
            // Family-doctor and register-apply both open DoctorListActivity. The "z4" mode string
            // and the view holder class passed with it choose which list and which row layout that
            // activity shows.
            intent = NV.buildIntent(context, DoctorListActivity.class,
                    "z4", "family_doc",
                    "view_holder_class", FamilyDoctorListViewHolder.class);
        } else if (TYPE_ADD_REG.equals(type)) {
            intent = NV.buildIntent(context, DoctorListActivity.class,
                    "z4", "register",
                    "view_holder_class", DoctorListViewHolder.class);
        } else if (TYPE_EMERGENCY_CALL.equals(type)) {
            intent = NV.buildIntent(context, EmergencyCallPublishActivity.class);
        }else if (TYPE_REWARD.equals(type)) {
            intent = NV.buildIntent(context, RewardHomeActivity.class);
        } else if (TYPE_INSTALL_APP.equals(type)) {
            intent = NV.buildIntent(context, GoldModuleDownloadAppsActivity.class);
        } else if (TYPE_INVITE_VIP.equals(type)) {
            intent = NV.buildIntent(context, Invite2MakeGoldActivity.class);
        } else if (TYPE_TOPIC.equals(type)) {
            intent = NV.buildIntent(context, ShareWapActivity.class,
                    "z5", url,
                    "z6", this.title,
                    "share_key", this.shareKey);
        } else if (TYPE_CYACT.equals(type)) {
            // The usage record is written while the Intent is being built, before any caller
            // starts it.
            UsageInfoUploadService.recordUsageInfo("airhospital_activitybanner", "activity_page", "运营类消息");
            intent = NV.buildIntent(context, CommonWebViewActivity40.class,
                            "z5", url, "z6", this.title);
        } else if (TYPE_SHARE_WAP.equals(type)) {
            intent = NV.buildIntent(context, ShareWapActivity.class,
                    "z5", url,
                    "z6", this.title,
                    "share_key", this.shareKey);
        } else if (TYPE_COMMUNITY.equals(type)) {
            // Community detail and community topic both depend on the url alone being resolved to
            // a local screen.
            intent = SuperLink2Local.getIntentFromURL(context, url);
        } else if (TYPE_COMMUNITY_TOPIC.equals(type)) {
            intent = SuperLink2Local.getIntentFromURL(context, url);
        }

        return intent;
    }

    /**
     * newsId is private, yet getIntent reads it; Java lets an outer class read private members of
     * its nested class.
     */
    public static class BannerExtraInfo extends JSONableObject {
        @JSONDict(key = "news_id")
        private int newsId;
    }
}
