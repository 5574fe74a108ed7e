/*
 * Holds the app credentials and the pay-code/price pairs for phone-balance payment, and maps a
 * whole-unit price to its pay code.
 */
package me.garsavio.payment.PhoneBalancePayment;

public class CmccMMUtilsManager {
	
	public static final String APP_ID = "YOUR_CMCC_APP_ID";
	public static final String APP_KEY = "YOUR_CMCC_APP_KEY";
	
	public static final String CMCC_CODE_VIP_8 = "YOUR_CMCC_PAYCODE_01";
	public static final int CMCC_PRICE_VIP_8 = 8;
	
	public static final String CMCC_CODE_1 = "YOUR_CMCC_PAYCODE_08";
	public static final int CMCC_PRICE_1 = 1;
	
	public static final String CMCC_CODE_ASK_6 = "YOUR_CMCC_PAYCODE_09";
	public static final int CMCC_PRICE_ASK_6 = 6;
	
	public static final String CMCC_CODE_ASK_18 = "YOUR_CMCC_PAYCODE_10";
	public static final int CMCC_PRICE_ASK_18 = 18;
	
	public static final String CMCC_CODE_ASK_30 = "YOUR_CMCC_PAYCODE_11";
	public static final int CMCC_PRICE_ASK_30 = 30;
	
	/**
	 * The prices are switch case labels, so every CMCC_PRICE_* constant must stay distinct or the
	 * class won't compile. For example, 6 returns CMCC_CODE_ASK_6, while an unlisted price such as
	 * 5 matches no case and returns the empty string.
	 */
	public static String getAppCodeForPrice(int price) {
		String cmccCode = "";
		switch(price) {
		case CMCC_PRICE_VIP_8:
			cmccCode = CMCC_CODE_VIP_8;
			break;
		case CMCC_PRICE_1:
			cmccCode = CMCC_CODE_1;
			break;
		case CMCC_PRICE_ASK_6:
			cmccCode = CMCC_CODE_ASK_6;
			break;
		case CMCC_PRICE_ASK_18:
			cmccCode = CMCC_CODE_ASK_18;
			break;
		case CMCC_PRICE_ASK_30:
			cmccCode = CMCC_CODE_ASK_30;
			break;
		}
		return cmccCode;
	}
}
