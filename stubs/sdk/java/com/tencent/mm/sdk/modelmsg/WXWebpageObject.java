/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (Maven Central
 * serves only the newer com.tencent.mm.opensdk packages): a web page link in a message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
