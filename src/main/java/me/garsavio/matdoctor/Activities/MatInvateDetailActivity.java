/*
 * Screen for handing out the user's invite code. On creation it shows the code cached in
 * preferences under "mat_my_invite_code", then asks the server for the code and, on success,
 * stores and shows the new value. The SMS and share text builders read that same preference each
 * time they run, so they use whatever code was stored last. Sharing goes either through a
 * phone-number dialog that sends a multipart SMS, with broadcast receivers tracking sent and
 * delivered status, or through one of four share-platform objects that are built lazily. Receivers
 * are kept in a list so that any still registered are released in onDestroy.
 */
package me.garsavio.matdoctor.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.sns.QQSharePlatform;
import me.garsavio.base.sns.SinaWeiboSharePlatform;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatGetInviteCodeOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_mat_invite_detail")
public class MatInvateDetailActivity extends CYSupportNetworkActivity {

	@ViewBinding(idStr = "detail_info")
	private TextView detail_info;
	@ViewBinding(idStr = "txt_code")
	private TextView mMatInviteCodeTxt;
	User mUser = null;
	AlertDialog mDialog;
	QQSharePlatform mQQSharePlatform = null;
	SinaWeiboSharePlatform mSinaWeiboSharePlatform = null;
	WXSharePlatform mWXSharePlatform = null;
	WXSharePlatform mWXCycleSharePlatform = null;
	/**
	 * Filled once in onContinueCreate and used only for the hidden preview line of the SMS dialog;
	 * the message actually sent is rebuilt when the user confirms.
	 */
	String shareContent = "";
	/**
	 * Every receiver registered by sendSMSMessage is added here. A receiver removes itself after
	 * its first broadcast, and onDestroy unregisters whatever remains, so none outlives the
	 * activity.
	 */
	private final ArrayList<BroadcastReceiver> mSmsReceivers = new ArrayList<BroadcastReceiver>();

	/**
	 * Query string appended to activty_url in every link. It is "?username=" plus the user name,
	 * or empty when the name is empty, which leaves the bare page address.
	 */
	public String suffix = "";
	String userName = "";
	String inviteCode = "";
	/**
	 * Landing page address for the invite; onContinueCreate replaces it according to
	 * ConfigUtils.isOnTest() before any link is built.
	 */
	public String activty_url = "http://www.invite-host.example/luckyTurntable/index.html";

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
	{
		super.onContinueCreate(savedInstanceState);
		// The address is chosen before shareContent is derived from it, so every text and link
		// built later uses the chosen address.
		if(ConfigUtils.isOnTest()){
			activty_url = "http://203.0.113.10:15081/homeportal/luckyTurntable/index.html";
		}else{
			activty_url = "http://www.invite-host.example/luckyTurntable/index.html";
		}
			
		mUser = User.getUser(this);
		shareContent = getSmsInviteContent();
		userName = User.getUser(getApplicationContext()).getUsername();
		// For example, the user name "abc" gives suffix "?username=abc", so links end in
		// index.html?username=abc.
		if(!TextUtils.isEmpty(userName)){
			suffix = "?username="+userName;
		}
		// A code cached from an earlier server reply is shown at once. getInviteCode then
		// refreshes it asynchronously; if the user is not logged in, the cached value stays.
		inviteCode = PreferenceUtils.get(this.getApplicationContext(), "mat_my_invite_code", "");
        if(!TextUtils.isEmpty(inviteCode)){
        	mMatInviteCodeTxt.setText(inviteCode);

        }
        getInviteCode();
	}

	@Override
	public void onResume() {
		super.onResume();
		mActionBar.setTitle("推荐注册");
		// Re-read on every resume, so a login or logout made on another screen is reflected in
		// mUser.
		mUser = User.getUser(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters receivers that have not yet heard their broadcast; those that did have
		// already removed themselves from the list.
		for (BroadcastReceiver receiver : mSmsReceivers) {
			unregisterReceiver(receiver);
		}
		mSmsReceivers.clear();
		super.onDestroy();
	}

	@ClickResponder(idStr = "detail_info")
	public void inviteDetailClick(View view) {
		// The page address given here carries the user-name suffix, so the page receives
		// ?username=... whenever a name is known.
		Intent intent = NV.buildIntent(this, MatCommonWebviewActivity.class, "z5", activty_url+suffix,"z6","新用户惊喜大礼包");

		// A null result is skipped, and any exception from startActivity, such as
		// ActivityNotFoundException, is only printed, so a tap never crashes the screen.
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@ClickResponder(idStr = "sms_share")
	public void smsInviteClick(View view) {

		final LayoutInflater inflater = getLayoutInflater();
		final Dialog dialog = new Dialog(this);

		View layout = inflater.inflate(R.layout.dialog_mat_send_invite_sms, null);
		TextView sms_content = (TextView) layout.findViewById(R.id.sms_content);
		sms_content.setText("短信内容：" + shareContent);
		// The preview line is filled but hidden, so the message text is not shown to the user.
		sms_content.setVisibility(View.GONE);
		final EditText phoneEdit = (EditText) layout.findViewById(R.id.invite_phone);
		TextView cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
		TextView okBtn = (TextView) layout.findViewById(R.id.ok_btn);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so back presses do nothing and the dialog closes only through the cancel
		// button or after a valid send.
		dialog.setCancelable(false);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString();
				// Input is checked by length only. Empty input is rejected, and so is anything
				// under 11 or over 14 characters. For example, an 11-digit number passes, while a
				// 10-digit one shows the error toast and keeps the dialog open.
				if(TextUtils.isEmpty(phone)){
					 Toast.makeText(MatInvateDetailActivity.this, "输入号码不能为空", 3000).show();
					 return;
				}
				if(phone.length() < 11 || phone.length() > 14){
					 Toast.makeText(MatInvateDetailActivity.this, "请输入正确的手机号", 3000).show();
					 return;
				}
				// The text is rebuilt here rather than taken from shareContent, so it includes the
				// latest stored code and the user-name link.
				sendSMSMessage(phone,getSmsInviteContent());
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * SMS text: a fixed lead-in, the stored invite code (empty if none has been saved), then the
	 * page address with suffix, appended directly with no separator.
	 */
	public String getSmsInviteContent(){
		return "推荐和健康，话费任你拿。我的推荐码:"+ PreferenceUtils.get(getApplicationContext(), "mat_my_invite_code", "")+activty_url+suffix;
	}
	
	/**
	 * Same lead-in and code as the SMS text, but without the link; builders that take a separate
	 * URL receive the link as its own argument.
	 */
	public String getShareInviteContent(){
		return "推荐和健康，话费任你拿。我的推荐码:"+ PreferenceUtils.get(getApplicationContext(), "mat_my_invite_code", "");
	}

	@ClickResponder(idStr = "qq_share")
	public void qqShare(View view) {
		// Built on the first tap and reused afterwards, so its text and link reflect the code
		// stored at that first tap; later taps only call share().
		if (mQQSharePlatform == null)
			mQQSharePlatform = new QQSharePlatform(MatInvateDetailActivity.this, "和健康", getShareInviteContent(),
					"http://www.invite-host.example/images/y14.png",
					activty_url+suffix, "");

		mQQSharePlatform.share();


	}

	@ClickResponder(idStr = "wx_cycle_share")
	public void wxCycleShare(View view) {
		// Unlike the other builders, this passes the share text as both of the first two text
		// arguments, and it ends with 1 where wxShare passes 0.
		if (mWXCycleSharePlatform == null)
			mWXCycleSharePlatform = new WXSharePlatform(MatInvateDetailActivity.this, getShareInviteContent(), getShareInviteContent(),
					"http://www.invite-host.example/images/y14.png",	activty_url+suffix, 1);

		mWXCycleSharePlatform.share();


	}

	@ClickResponder(idStr = "wx_share")
	public void wxShare(View view) {
		if (mWXSharePlatform == null)
			mWXSharePlatform = new WXSharePlatform(MatInvateDetailActivity.this, "和健康", getShareInviteContent(),
					"http://www.invite-host.example/images/y14.png",	activty_url+suffix, 0);

		mWXSharePlatform.share();


	}

	@ClickResponder(idStr = "weibo_share")
	public void weiboShare(View view) {
		// Gets the SMS text, which, unlike the share text, already embeds the link; this builder
		// is given only text and an image address.
		if (mSinaWeiboSharePlatform == null)
			mSinaWeiboSharePlatform = new SinaWeiboSharePlatform(MatInvateDetailActivity.this, getSmsInviteContent(),
					"http://www.invite-host.example/images/y14.png");
		mSinaWeiboSharePlatform.share();
	}
	
    /**
     * Sends text to number as one or more SMS parts and registers a fresh pair of receivers for
     * the sent and delivered broadcasts, so each call adds two more receivers to mSmsReceivers.
     */
    protected void sendSMSMessage(final String number,String text){
    	String SENT = "sms_sent";
        String DELIVERED = "sms_delivered";


        //---when the SMS has been sent---
        SendBroadcastReceiver sendReceiver = new SendBroadcastReceiver();
        mSmsReceivers.add(sendReceiver);
        registerReceiver(sendReceiver, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        DeliveredBroadcastReceiver deliveredReceiver = new DeliveredBroadcastReceiver();
        mSmsReceivers.add(deliveredReceiver);
        registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

        

    	SmsManager smsm = SmsManager.getDefault();
    	// divideMessage splits text into parts that each fit in one SMS; a short text yields a
    	// single part.
    	final ArrayList<String>msgs = smsm.divideMessage(text);
    	
    	ArrayList<PendingIntent>sentIntents = new  ArrayList<PendingIntent>();
    	ArrayList<PendingIntent>deliveryIntents = new  ArrayList<PendingIntent>();
    	
    	PendingIntent sentPI;
    	PendingIntent deliveredPI;
    	if(msgs != null){
    		// Creates one sent and one delivered PendingIntent per part, using the part index as
    		// the request code so the intents for different parts stay distinct. For three parts
    		// the codes are 0, 1 and 2, and the lists stay in part order to match msgs.
    		for(int i = 0;i<msgs.size();i++) {
        		sentPI  = PendingIntent.getBroadcast(MatInvateDetailActivity.this, i, new Intent(SENT),0);
        		deliveredPI  = PendingIntent.getBroadcast(MatInvateDetailActivity.this, i, new Intent(DELIVERED),0);
        		
        		sentIntents.add(sentPI);
        		deliveryIntents.add(deliveredPI);
        		
        	}
    		
    	}

    	  smsm.sendMultipartTextMessage(number, "", msgs, sentIntents, deliveryIntents);
    }

    /**
     * Handles a sent broadcast: only RESULT_OK shows a toast, the listed error codes are logged,
     * and any other code is ignored.
     */
    class SendBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context arg0, Intent arg1) 
        {
             switch (getResultCode())
             {
                 case Activity.RESULT_OK:
                	 Log.i("====>","Activity.RESULT_OK");
                	 Toast.makeText(MatInvateDetailActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                     
                     break;
                 case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                	 Log.i("====>","RESULT_ERROR_GENERIC_FAILURE");

                     break;
                 case SmsManager.RESULT_ERROR_RADIO_OFF:
                	 Log.i("====>","RESULT_ERROR_RADIO_OFF");

                     break;
                 case SmsManager.RESULT_ERROR_NULL_PDU:
                	 Log.i("====>","RESULT_ERROR_NULL_PDU");

                     break;
                 case SmsManager.RESULT_ERROR_NO_SERVICE:
                	 Log.i("====>","RESULT_ERROR_NO_SERVICE");

                     break;
             }
             	// Unregisters after the first broadcast, so with a multipart message only the
             	// first part to report is handled. Removing it from the list stops onDestroy from
             	// unregistering it a second time, which would throw IllegalArgumentException.
             	unregisterReceiver(this);
             	mSmsReceivers.remove(this);
         }
      }
    
    /**
     * Delivery reports are only logged; nothing is shown to the user.
     */
    class DeliveredBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context arg0, Intent arg1) 
        {
             switch (getResultCode())
             {
             case Activity.RESULT_OK:
                 Log.i("====>","RESULT_OK");

                 break;
             case Activity.RESULT_CANCELED:
            	 Log.i("=====>","RESULT_CANCELED");
                 break;                        
              }
             unregisterReceiver(this);
             mSmsReceivers.remove(this);

          }
      }
    
    private void insertSMStoDB(String number,String text){
    	ContentValues values = new ContentValues();  
        values.put("date", System.currentTimeMillis());  
        values.put("read", 0);  
        values.put("type",2);  
        values.put("address",number);
        values.put("body",text);
    	getContentResolver().insert(Uri.parse("content://sms"), values);  
    }
    
	/**
	 * Fetches the invite code for the logged-in user. With no user, or no login, it returns
	 * without making a request and leaves the cached value on screen.
	 */
	public void getInviteCode() {

		User user = User.getUser(this.getApplicationContext());
		if (user == null || !user.isLoggedIn()) {
			return;
		}

		MatGetInviteCodeOperation op = new MatGetInviteCodeOperation(user.getUsername(),
				new WebOperation.WebOperationCallback() {

					public void operationExecutedSuccess(
							WebOperation op,
							WebOperation.WebOperationRequestResult result) {

						MatGetInviteCodeOperation.MATGetInviteCodeRspObject info = (MatGetInviteCodeOperation.MATGetInviteCodeRspObject) result.getData();
						// A null reply or an empty code changes nothing, so a previously cached
						// code is kept.
						if (info != null && !TextUtils.isEmpty(info.spreadCode)) {
							String inviteCode = info.spreadCode;
							// Persisted before display, so the SMS and share text builders, which
							// read this preference, use the new code from now on.
							PreferenceUtils.set(MatInvateDetailActivity.this.getApplicationContext(),
									"mat_my_invite_code", inviteCode);
							mMatInviteCodeTxt.setText(inviteCode);
						}
					}

					public void operationExecutedFailed(WebOperation op, Exception exception) {
						Log.e("DEBUG, badge exception", exception.toString());
					}
				});

		// Queued on the activity's scheduler; the callback runs later, so the text view may update
		// after the screen is already showing.
		getScheduler().sendOperation(op);
	}
}
