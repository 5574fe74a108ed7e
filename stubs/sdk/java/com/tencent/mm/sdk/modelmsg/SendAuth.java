/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (Maven Central serves
 * only the newer com.tencent.mm.opensdk packages): the sign-in request and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        /** The code the app trades for an access token. */
        public String code;
        /** The state of the request, handed back unchanged. */
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
