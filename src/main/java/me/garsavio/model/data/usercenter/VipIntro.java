/*
 * Holds the data for a membership purchase page: benefit descriptions, queue rate text, Alipay
 * plans, a tel cost option, balance, the user's carrier type and service counters, each filled
 * from its JSON key. Three nested JSONableObject types describe one benefit, one Alipay plan and
 * the tel cost price. isTelecom interprets the carrier string against the PHONE_TYPE constants,
 * while the other members return parsed values unchanged.
 */
package me.garsavio.model.data.usercenter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class VipIntro extends JSONableObject {

    /**
     * Known values of the phone_type key; only PHONE_TYPE_TELECOM is checked in this class.
     */
    public static final String PHONE_TYPE_MOBILE = "mobile";
    public static final String PHONE_TYPE_UNICOM = "unicom";
    public static final String PHONE_TYPE_TELECOM = "telecom";
    public static final String PHONE_TYPE_OTHER = "other";

    @JSONDict(key = "vip_desc")
    private ArrayList<VipDesc> mDescList;
    /**
     * Protected rather than private, so subclasses can read this text directly.
     */
    @JSONDict(key = "queue_problem_rate_info")
    protected String mQueueProblemRateInfo;
    @JSONDict(key = "alipay_info")
    private List<AlipayInfo> mAlipayInfoList;
    @JSONDict(key = "tel_cost_info")
    private TelCostInfo mTelCostInfo;
    @JSONDict(key = "balance")
    private int mBalance;
    @JSONDict(key = "can_use_tel_cost")
    private boolean mCanUseTelCost;
    @JSONDict(key = "phone_type")
    private String mPhoneType;
    /**
     * Returned as parsed by canUseUnicom, which does not look at mPhoneType.
     */
    @JSONDict(key = "can_use_unicom")
    private boolean mCanUseUnicom;
    @JSONDict(key = "problem_num")
    private int mProblemNum;
    @JSONDict(key = "problem_subsidy")
    private int mProblemSubsidy;
    @JSONDict(key = "delay_time")
    private int mDelayTime;
    @JSONDict(key = "service_num")
    private int mServiceNum;

    public ArrayList<VipDesc> getDescList() {
        return mDescList;
    }

    public int getBalance() {
        return mBalance;
    }

    public boolean isCanUseTelCost() {
        return mCanUseTelCost;
    }

    public TelCostInfo getTelCostInfo() {
        return mTelCostInfo;
    }

    public List<AlipayInfo> getAlipayInfoList() {
        return mAlipayInfoList;
    }

    public boolean isTelecom() {
        // A null or empty phone type gives false, "telecom" gives true, and "mobile", "unicom" or
        // "other" give false.
        if (!TextUtils.isEmpty(mPhoneType)) {
            if (mPhoneType.equals(PHONE_TYPE_TELECOM)) {
                return true;
            }
        }
        return false;
    }

    public boolean canUseUnicom() {
        return mCanUseUnicom;
    }

    public String getQueueProblemRateInfo() {
        return mQueueProblemRateInfo;
    }

    public int getProblemNum() {
        return mProblemNum;
    }

    public int getProblemSubsidy() {
        return mProblemSubsidy;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public int getServiceNum() {
        return mServiceNum;
    }

    /**
     * One benefit entry with a title and a description; MyVipInfo reuses this type for its own
     * vip_desc list.
     */
    public static class VipDesc extends JSONableObject {
        @JSONDict(key = "title")
        private String mTitle;
        @JSONDict(key = "desc")
        private String mDesc;

        public String getTitle() {
            return mTitle;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public static class AlipayInfo extends JSONableObject {
        @JSONDict(key = "desc")
        private String mDesc;
        @JSONDict(key = "old_price")
        private String mOldPrice;
        /**
         * Unlike mOldPrice and mDiffPrice, which stay strings, the current price is parsed as an
         * int.
         */
        @JSONDict(key = "price")
        private int price;
        @JSONDict(key = "month_num")
        private String mMonthNum;
        @JSONDict(key = "diff_price")
        private String mDiffPrice;
        @JSONDict(key = "is_selected")
        private boolean mIsSelected;

        public String getDesc() {
            return mDesc;
        }

        public String getOldPrice() {
            return mOldPrice;
        }

        public int getPrice() {
            return price;
        }

        public String getMonthNum() {
            return mMonthNum;
        }

        public String getDiffPrice() {
            return mDiffPrice;
        }

        public boolean getIsSelected() {
            return mIsSelected;
        }
    }

    public static class TelCostInfo extends JSONableObject {
        @JSONDict(key = "desc")
        private String mDesc;
        @JSONDict(key = "old_price")
        private String mOldPrice;
        /**
         * As in AlipayInfo, only the current price is numeric, while the old and difference prices
         * are kept as strings.
         */
        @JSONDict(key = "price")
        private int mPrice;
        @JSONDict(key = "diff_price")
        private String mDiffPrice;

        public String getDesc() {
            return mDesc;
        }

        public String getOldPrice() {
            return mOldPrice;
        }

        public int getPrice() {
            return mPrice;
        }

        public String getDiffPrice() {
            return mDiffPrice;
        }
    }
}
