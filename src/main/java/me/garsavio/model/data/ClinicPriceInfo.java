/*
 * Holds one price option for a clinic: a wait time text, an integer reply rate, an integer price
 * and an iOS payment id. Each is filled from its JSON key and starts at an empty or zero value.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ClinicPriceInfo extends JSONableObject {
    
    /* JSON key */
    private static final String WAIT_TIME = "wait_time";
    private static final String REPLY_RATE = "reply_rate";
    private static final String PRICE = "price";
    private static final String IOS_PAYMENT_id = "ios_payment_id";

    @JSONDict(key = WAIT_TIME)
    private String mWaitTime = "";
    
    @JSONDict(key = REPLY_RATE)
    private int mReplyRate = 0;
    
    @JSONDict(key = PRICE)
    private int mPrice = 0;
    
    @JSONDict(key = IOS_PAYMENT_id)
    private String mIosPaymentId = "";

}
