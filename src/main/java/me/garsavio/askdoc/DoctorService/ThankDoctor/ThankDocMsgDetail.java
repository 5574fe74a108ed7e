/*
 * Holds one thank-you message: each field is filled from the JSON key named in its annotation,
 * with the price read as an int.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ThankDocMsgDetail extends JSONableObject {

    @JSONDict(key = "user_image")
    public String mAvatarUrl;

    @JSONDict(key = "username")
    public String mName;

    @JSONDict(key = "price")
    public int mPrice;

    @JSONDict(key = "reward_words")
    public String mContent;

}
