/*
 * Pays an order through the Alipay WAP gateway inside a WebView. onCreate reads the order details
 * from the extras and sends GetPaymentTokenOperation. On success, checkTokenResponse pulls the
 * request token out of the reply, and getAliPayUrl turns it into a signed gateway URL that the
 * WebView loads. When the WebView starts loading the return address given to that operation, the
 * activity finishes with RESULT_OK, while token errors, request failures and the back key report
 * failure. Every outcome goes out through sendBroadcast together with mOrderId.
 */
package me.garsavio.payment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;
import java.net.URLEncoder;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYDoctorNetworkActivity40;
import me.garsavio.cyutil.digest.RSASignature;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.payment.operations.alipay.GetPaymentTokenOperation;

@URLRegister(url = "garsavio://pay/wap/")
public class PayViaWapActivity extends CYDoctorNetworkActivity40 {

	private static final String PAY_URL = "https://wappaygw.alipay.com/service/rest.htm?";
	/**
	 * PAY_PARAM is filled with the partner id and the req_data XML built from REQ_DATA_FORMAT.
	 * That string is signed and then, with req_data URL-encoded, appended to PAY_URL.
	 */
	private static final String PAY_PARAM = "format=xml&partner=%s&req_data=%s&sec_id=0001&service=alipay.wap.auth.authAndExecute&v=2.0";
	private static final String REQ_DATA_FORMAT = "<auth_and_execute_req><request_token>%s</request_token></auth_and_execute_req>";

	private static final String PARTNER_ID = "YOUR_ALIPAY_PARTNER_ID";
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	private WebView webView;
	
	private String mOrderId;
	
	private int mPayType;		// 支付方式



	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wap_pay);
		
		webView = (WebView)findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @SuppressLint("NewApi")
			@Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened before the token request once a gateway page has
                // loaded.
                dismissProgressDialog();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
                // Reaching the return address passed to GetPaymentTokenOperation means the gateway
                // has redirected back. Loading is stopped, a short text page replaces the page,
                // and success is reported before finishing.
                if (url != null && url.startsWith("http://m.garsavio.me/")) {
                	view.stopLoading();
                	view.clearView();
                	view.loadData("ok!", "text/html", "utf-8");
                	setResult(Activity.RESULT_OK);
                	sendBroadcast(true);
                	finish();
                }
            }
            
        });

        showProgressDialog("正在为您转到支付宝");
        Bundle data = this.getIntent().getExtras();
        // The extras z0, z4, g9 and d5 supply the order id, pay type, fee and subject. getExtras
        // must return non-null here.
        mOrderId = data.getString("z0");
        mPayType = data.getInt("z4");
        String payFee = data.getString("g9");
        String subject= data.getString("d5");
        getScheduler().sendOperation(new GetPaymentTokenOperation(mOrderId, subject, payFee, 
        		"http://m.garsavio.me/", mPayType, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op,
            		WebOperation.WebOperationRequestResult result) {
            	String token = (String) result.getData();
            	// 检查返回格式，取出token后继续支付
            	token = checkTokenResponse(token);
            	// A null token means an error reply or one without a parsable token. The user sees
            	// the generic network error and a failure is broadcast.
            	if (token == null) {
            		dismissProgressDialog();
            		Toast.makeText(PayViaWapActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
            		sendBroadcast(false);
            		finish();
            		return;
            	}
            	String url = getAliPayUrl(token);
            	webView.loadUrl(url);
            }

            // 如果失败，则提示错误并结束
            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {
                dismissProgressDialog();
                // A null exception falls back to the generic network error text; otherwise the
                // exception's toString is shown.
                if (exception == null) {
                    Toast.makeText(PayViaWapActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PayViaWapActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
                }
                sendBroadcast(false);
                finish();
            }
        }));
         
	}

	// 检查返回格式，是否含有错误信息，并且返回token
	private String checkTokenResponse(String response) {
		// 如果是失败
		if (response.contains("res_error=")) {
			return null;
		}

		// The value after res_data= runs to the next & or to the end of the string. For example,
		// a=1&res_data=XYZ&b=2 gives idxBegin 4 and idxEnd 16, which yields XYZ.
		int idxBegin = response.indexOf("res_data=");
		if (idxBegin < 0) {
			// 没有返回期望的信息
			return null;
		}
        int idxEnd = response.indexOf("&", idxBegin);
        String subStr;
        if (idxEnd < 0) {
        	subStr = response.substring(idxBegin + "res_data=".length());
        } else {
        	subStr = response.substring(idxBegin + "res_data=".length(), idxEnd);
        }
        
        try {
        	subStr = URLDecoder.decode(subStr, "utf-8");
        
	        // If RSA decryption fails, the error is only logged and the URL-decoded text is
	        // searched as it is. Only a URL-decoding failure returns null.
	        try {
		    	String content = RSASignature.decrypt(
		    			subStr,
		    			RSA_PRIVATE);
		    	subStr = content;
		    } catch (Exception e) {
		       Log.e("AliPay", "Result Data Decrypt Error", e);
		    }
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        
    	idxBegin = subStr.indexOf("<request_token>");
		idxEnd = subStr.indexOf("</request_token>");
        
		// The token lies between the two tags. For example, <request_token>t1</request_token>
		// gives idxBegin 0 and idxEnd 17, so substring(15, 17) yields t1.
		if (idxBegin >= 0 && idxEnd >= 0 && idxEnd >= idxBegin) {
			String token = subStr.substring("<request_token>".length() + idxBegin, idxEnd);
			return token;
		}
		return null;
	}
	
	/**
	 * tradeNo holds the request token. For example, t1 becomes
	 * <auth_and_execute_req><request_token>t1</request_token></auth_and_execute_req>. The
	 * signature covers PAY_PARAM with this raw XML, while the URL carries the URL-encoded XML and
	 * the URL-encoded signature.
	 */
	private String getAliPayUrl(String tradeNo) {
		tradeNo = String.format(REQ_DATA_FORMAT, tradeNo);
		StringBuilder url = new StringBuilder();
		url.append(PAY_URL);
		String sign = URLEncoder.encode(RSASignature.sign(String.format(PAY_PARAM,
				PARTNER_ID, tradeNo),
				RSA_PRIVATE, ""));

		tradeNo = URLEncoder.encode(tradeNo);
		String para = String.format(PAY_PARAM, PARTNER_ID,
				tradeNo);
		url.append(para).append("&sign=").append(sign);
		return url.toString();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The failure broadcast still goes out after the default back handling.
		sendBroadcast(false);
	}
	
	/**
	 * Goes through LocalBroadcastManager, so only receivers registered with it in this process get
	 * the result flag and the order id.
	 */
	protected void sendBroadcast(boolean success) {
		Intent intent = new Intent("me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT");
		intent.putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", success);
		intent.putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID", mOrderId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	public interface OnWapPayFinishedListener {
		public void onWapPayFinished();
	}
}
