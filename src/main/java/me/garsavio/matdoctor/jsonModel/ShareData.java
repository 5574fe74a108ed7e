/*
 * Carries the four strings of one share, title, text, icon download path and link, each tied by
 * JSONDict to the JSON key spelled like the field.
 */
package me.garsavio.matdoctor.jsonModel;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ShareData extends JSONableObject {
    /**
     * 分享的标题
     */
    @JSONDict(key = "shareTitle")
    public String shareTitle;

    /**
     * 分享内容
     */
    @JSONDict(key = "shareContent")
    public String shareContent;

    /**
     * 分享的icon的下载路径
     */
    @JSONDict(key = "iconUrl")
    public String iconUrl;

    /**
     * 分享的链接
     */
    @JSONDict(key = "shareUrl")
    public String shareUrl;
}
