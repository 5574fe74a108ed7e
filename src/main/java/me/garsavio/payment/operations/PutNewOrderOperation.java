package me.garsavio.payment.operations;

import android.net.Uri;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 创建电话咨询订单。ChangeOrderPhoneOperation edits the order afterwards.
 */
public class PutNewOrderOperation extends WebPostOperation {

    private String mPaymentType;
    private String mDoctorId;
    private String mDate;
    private String mTime;
    private String mPhone;

    public PutNewOrderOperation(String paymentType, String doctorId, String date, String time, String phone,
                                WebOperationCallback callback) {
        super(callback);
        mPaymentType = paymentType;
        mDoctorId = doctorId;
        mDate = date;
        mTime = time;
        mPhone = phone;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v4/to_doc_inquiry/create/?doctor_id=" + Uri.encode(mDoctorId);
    }

    @Override
    protected String[] getPostData() {
        // Date and time are joined by one space, as ChangeOrderPhoneOperation sends them.
        return new String[] {"order_type", mPaymentType, "inquiry_time", mDate + " " + mTime, "tel_no", mPhone};
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new OrderInfo();
    }

    /**
     * errCode 0 means the order was made.
     */
    public static class OrderInfo extends JSONableObject {

        @JSONDict(key = "error")
        public int errCode;

        @JSONDict(key = "order_id")
        public String orderId;

        @JSONDict(key = "problem_id")
        public String problemId;

        @JSONDict(key = "need_pay")
        public int needPay;

        @JSONDict(key = "paid_by_balance")
        public boolean paidByBalance;
    }
}
