/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (Maven Central serves only
 * the newer com.tencent.mm.opensdk packages): the answer to a payment. The app sends no payment
 * request, so this stand-in never makes one; billing stays unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE = 5;

    /** The data the payment request carried, handed back unchanged (the app puts its order id there). */
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
