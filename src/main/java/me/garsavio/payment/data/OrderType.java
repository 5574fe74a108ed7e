package me.garsavio.payment.data;

/**
 * 订单类型，以及查询订单状态时 order_type 参数的取值。
 */
public class OrderType {

    public enum ORDER_TYPE {
        ORDER_TYPE_PROBLEM,             // 问题（诊室）
        ORDER_TYPE_PROBLEM_TO_DOCTOR,   // 向医生图文咨询
        ORDER_TYPE_TELEPHONE,           // 电话咨询
        ORDER_TYPE_VIP                  // 会员
    }

    /**
     * The doctor services go by their service type ("graph", "inquiry"), as in the pay-info URLs.
     */
    public static String getOrderType(ORDER_TYPE type) {
        switch (type) {
            case ORDER_TYPE_PROBLEM_TO_DOCTOR:
                return "graph";
            case ORDER_TYPE_TELEPHONE:
                return "inquiry";
            case ORDER_TYPE_VIP:
                return "vip";
            default:
                return "problem";
        }
    }
}
