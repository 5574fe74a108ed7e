/*
 * Loads one info channel's header and its list of short news items into a ShortNewsChannel. The
 * reply may omit either part: the channel info object and the list are created only when their
 * keys are present, so either may stay null. Each field inside is read only if its key exists.
 * Items without their own image or digest borrow the channel image or their own content.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShortNewsListOperation extends WebGetOperation {
    /**
     * shortNewsChannelInfo stays null when the reply omits "info_channel", and shortNewsList stays
     * null when it omits "short_news_list".
     */
    public static class ShortNewsChannel {
        public ShortTipChannelInfo shortNewsChannelInfo;
        public ArrayList<ShortTip> shortNewsList;
    }

    public static class ShortTipChannelInfo{
        public int channelInfoId;
        public String channelInfoType;
        public String channelInfoImage;
        public String channelInfoName;
        public String channelInfoSubType;
        public String channelInfoDigest;
        public boolean isSubscribed;
        /**
         * Defaults to 0 when the reply has no "subscribe_num".
         */
        public int subscribeNum;

    }
    public static class ShortTip {
        public int id;
        public String content;
        /**
         * rawContent comes from "raw_content", separate from content, which comes from "content".
         */
        public String rawContent;
        public String digest;
        public String imageChannelInfo;
    }

    private int id;

    public GetShortNewsListOperation(int id, WebOperationCallback a_callback) {
        super(a_callback);
        this.id = id;
    }

    @Override
    public String buildUrlQuery() {
        // Channel id 7 gives "/api/info_channel/7/short_news/".
        return String.format("/api/info_channel/%d/short_news/", id);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        ShortNewsChannel shortNewsChannel = new ShortNewsChannel();
        try {
            JSONObject jSon = new JSONObject(response);
            // Every lookup below is guarded by has(), so absent keys leave defaults; only a key
            // that is present with a value of an unconvertible type throws.
            if(jSon.has("info_channel")){
                shortNewsChannel.shortNewsChannelInfo = new ShortTipChannelInfo();
                JSONObject jObject = jSon.getJSONObject("info_channel");
                if(jObject.has("info_channel_image")){
                    shortNewsChannel.shortNewsChannelInfo.channelInfoImage = jObject.getString("info_channel_image");
                } else {
                    // An empty string instead of null, so items that fall back to the channel
                    // image get "" when the channel has none.
                    shortNewsChannel.shortNewsChannelInfo.channelInfoImage = "";
                }
                if (jObject.has("info_channel_sub_type")) {
                    shortNewsChannel.shortNewsChannelInfo.channelInfoSubType = jObject.getString("info_channel_sub_type");
                }
                if(jObject.has("is_subscribe")){
                    shortNewsChannel.shortNewsChannelInfo.isSubscribed = jObject.getBoolean("is_subscribe");
                }
                if (jObject.has("info_channel_type")) {
                    shortNewsChannel.shortNewsChannelInfo.channelInfoType = jObject.getString("info_channel_type");
                }
                if(jObject.has("info_channel_id")){
                    shortNewsChannel.shortNewsChannelInfo.channelInfoId = jObject.getInt("info_channel_id");
                }
                if(jObject.has("info_channel_digest")){
                    shortNewsChannel.shortNewsChannelInfo.channelInfoDigest = jObject.getString("info_channel_digest");
                }
                if(jObject.has("info_channel_name")){
                    shortNewsChannel.shortNewsChannelInfo.channelInfoName = jObject.getString("info_channel_name");
                }
                if(jObject.has("subscribe_num")){
                    shortNewsChannel.shortNewsChannelInfo.subscribeNum = jObject.getInt("subscribe_num");
                }else{
                    // The explicit 0 keeps the count defined when the key is absent, matching the
                    // field's default.
                    shortNewsChannel.shortNewsChannelInfo.subscribeNum = 0;
                }
            }
            // The list is parsed after the channel info because items read channelInfoImage as
            // their fallback image; swapping the two blocks would give every such item "".
            if (jSon.has("short_news_list")) {
                shortNewsChannel.shortNewsList = new ArrayList<ShortTip>();
                JSONArray jArray = jSon.getJSONArray("short_news_list");
                int size = jArray.length();
                for(int i=0;i<size;i++){
                    JSONObject jObject = jArray.getJSONObject(i);
                    ShortTip shortNews = new ShortTip();
                    if(jObject.has("content")){
                        shortNews.content = jObject.getString("content");
                    }
                    if(jObject.has("id")){
                        shortNews.id = jObject.getInt("id");
                    }
                    if(jObject.has("digest")){
                        shortNews.digest = jObject.getString("digest");
                    }else{
                        // Falls back to content; if "content" is also absent, digest stays null.
                        shortNews.digest = shortNews.content;
                    }
                    if(jObject.has("raw_content")){
                        shortNews.rawContent = jObject.getString("raw_content");
                    }
                    if(jObject.has("info_channel_image")){
                        shortNews.imageChannelInfo = jObject.getString("info_channel_image");
                    }else{
                        // shortNewsChannelInfo is only created when info_channel is present, so
                        // "" is used when it is missing.
                        shortNews.imageChannelInfo = shortNewsChannel.shortNewsChannelInfo != null
                                ? shortNewsChannel.shortNewsChannelInfo.channelInfoImage : "";
                    }

                    shortNewsChannel.shortNewsList.add(shortNews);
                }
            }
        } catch (JSONException e) {
        }
        // A JSON error partway through is swallowed, and whatever was filled so far is returned.
        // For example, the result may hold the channel info plus the items parsed before the bad
        // one.
        return new WebOperationRequestResult(shortNewsChannel);
    }
}
