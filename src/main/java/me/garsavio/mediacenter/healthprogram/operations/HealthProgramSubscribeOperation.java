/*
 * Subscribes to or unsubscribes from a health program with a single POST, then parses the reply
 * into a HealthProgram. The Params constructor chosen decides the action. The id-only constructors
 * build an unsubscribe request with blank profile fields, and the four-argument constructor builds
 * a subscribe request with birthday, sex and nickname.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class HealthProgramSubscribeOperation extends WebPostOperation {

    /**
     * These strings are what the "subscribe" form field carries.
     */
    public static final String SUB = "1";
    public static final String UNSUB = "0";

    public static class Params {
        public final int mProgramId;
        public final String mBirthday;
        public final String mSex;
        public final String mNickname;
        public final String mSubscribe;

        /**
         * This builds an unsubscribe request, with the profile fields set to empty strings so they
         * can still be sent.
         */
        public Params(int progId) {
            mProgramId = progId;
            mBirthday = "";
            mSex = "";
            mNickname = "";
            mSubscribe = UNSUB;
        }

        public Params(String progId) {
            // Integer.parseInt throws NumberFormatException for text that is not a number, such as
            // "" or "abc".
            this(Integer.parseInt(progId));
        }

        /**
         * This is the only constructor that sets mSubscribe to SUB.
         */
        public Params(int progId, String birthday, String sex, String nickname) {
            mProgramId = progId;
            mBirthday = birthday;
            mSex = sex;
            mNickname = nickname;
            mSubscribe = SUB;
        }
    }

    private Params mParams;

    public HealthProgramSubscribeOperation(Params params, WebOperationCallback callback) {
        super(callback);
        mParams = params;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/v4/health_program/%s/subscribe/", mParams.mProgramId);
    }

    @Override
    protected String[] getPostData() {
        // All four pairs are always sent; for an unsubscribe, birthday, sex and nickname are sent
        // empty.
        return new String[]{"birthday", mParams.mBirthday,
                "sex", mParams.mSex, "nickname" ,mParams.mNickname,
                "subscribe",mParams.mSubscribe};
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String data) {
        return new WebOperation.WebOperationRequestResult(new HealthProgram().fromJSONString(data));
    }
}
