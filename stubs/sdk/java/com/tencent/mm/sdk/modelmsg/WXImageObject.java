/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject (Maven Central
 * serves only the newer com.tencent.mm.opensdk packages): an image in a message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
