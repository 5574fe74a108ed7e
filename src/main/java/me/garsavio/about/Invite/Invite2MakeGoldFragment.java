/*
 * Lets the user earn gold by inviting others by SMS or WeChat. A share button records the channel
 * in type and requests an invite card from the server. The callback keeps the card number and
 * share text, then opens the SMS composer or a WeChat share. When the SMS screen returns, or a
 * share-success broadcast arrives while the channel is WeChat, the matching finished flag is set.
 * A finish request then claims the gold for that channel and the reward label is shown. The
 * hosting activity supplies the initial flags, which setVisible uses to show or hide each label.
 */
package me.garsavio.about.Invite;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetOneTimeVipOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

import org.json.JSONObject;

@ContentView(idStr = "fragment_invite_to_make_gold")
public class Invite2MakeGoldFragment extends CYDoctorNetworkFragment {

    @ViewBinding( idStr = "invite_gold_text_return_wx")
    private TextView mRecommand;

    @ViewBinding( idStr = "invite_gold_text_return_sms")
    private TextView mSMSReturn;

    @ViewBinding( idStr = "invite_gold_text_return_wx")
    private TextView mWXReturn;

    /**
     * Set by the hosting activity or after an SMS invite returns; decides whether the SMS reward
     * label is visible.
     */
    private boolean isFinishedSMS;

    private boolean isFinishedWX;

    private String cardNum = "";
	
	private String shareContent = "";
	
	private String shareTitle = "";
	
	private String shareUrl = "";
	
	private String shareImgUrl = "";
	
	/**
	 * Fixed amounts put into the reward label format; the finish response does not update them in
	 * this class.
	 */
	private String goldCoinSMS = "20";
	
	private String goldCoinWX = "40";

    /**
     * Channel of the share in progress. It is empty until a button is tapped, then "sms" or
     * "weixin". It selects the card request, the share branch, the finish URL and the label that
     * setReturnText updates.
     */
    private String type = "";

    public void setFinishedSMS(boolean isFinishedSMS) {
        this.isFinishedSMS = isFinishedSMS;
    }

    public void setFinishedWX(boolean isFinishedWX){
        this.isFinishedWX = isFinishedWX;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Labels are refilled on every resume and then shown or hidden by the finished flags.
        this.mSMSReturn.setText(String.format(Locale.getDefault(), getString(R.string.invite_gold_textview_getgold), goldCoinSMS));
        this.mWXReturn.setText(String.format(Locale.getDefault(), getString(R.string.invite_gold_textview_getgold), goldCoinWX));
        setVisible();
    }

    public void setVisible(){
        if (this.isFinishedSMS){
            this.mSMSReturn.setVisibility(View.VISIBLE) ;
        }else{
            this.mSMSReturn.setVisibility(View.GONE);
        }
        if(this.isFinishedWX){
            this.mWXReturn.setVisibility(View.VISIBLE);
        }else{
            this.mWXReturn.setVisibility(View.GONE);
        }
    }

    @ClickResponder(idStr = "invite_gold_textview_sms_share")
    public void onClickSMSShare(View v) {
        // The channel must be set before the request, because GetOneTimeVipOperation and its
        // callback both read type.
        type = "sms";
        this.cardNum = getCardNum();
    }

    @ClickResponder(idStr = "invite_gold_textview_weixin_share")
    public void onClickWXShare(View v) {
         type = "weixin";
         this.cardNum = getCardNum();
    }

	public String buildFinishUrl(){
		// For example, type "weixin" gives a path ending in channel=weixin.
		return String.format(Locale.getDefault(), "/api/gold/task/local/finish?name=invite_vip&channel=%s", type);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so any return from the SMS screen
        // marks SMS finished, claims gold and shows the SMS label.
        if (requestCode == MashupAppUtils.SMS_REQUEST ) {
			this.isFinishedSMS = true;
			takeGold();
            setReturnText();
        }
    }

    @BroadcastResponder(action = "share_succeed")
    public void onWXResultReturn(Context context, Intent intent){
        // Only the share of this screen's own WeChat invite counts
        if (!"weixin".equals(type)) {
            return;
        }
        // Mirrors the SMS path: flag, claim, then label.
        this.isFinishedWX = true;
		takeGold();
        setReturnText();
    }
	
	public void setReturnText(){
        // Any type other than "sms" updates the WeChat label.
        if (this.type == "sms"){
            this.mSMSReturn.setText(String.format(Locale.getDefault(), getString(R.string.invite_gold_textview_getgold), this.goldCoinSMS));
            this.mSMSReturn.setVisibility(View.VISIBLE);
        }else{
            this.mWXReturn.setText(String.format(Locale.getDefault(), getString(R.string.invite_gold_textview_getgold), goldCoinWX));
            this.mWXReturn.setVisibility(View.VISIBLE);
        }
	}

    private class OneTimeVipOperationCallBack implements WebOperation.WebOperationCallback {

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
            try {
                // getString throws when a key is missing, which ends in the catch and the same
                // failure toast as an empty card number.
                JSONObject jsonObject =  (JSONObject)result.getData();

                cardNum = jsonObject.getString("card_num");
                shareContent = jsonObject.getString("content");
                // Image, title and link are read only for WeChat, so an SMS response may lack
                // them.
                if (type == "weixin"){
                    shareImgUrl = jsonObject.getString("image");
                    shareTitle = jsonObject.getString("title");
                    shareUrl = jsonObject.getString("url");
                }

                if (!cardNum.isEmpty()){
                    if (type == "sms") {
                        // Opens the SMS composer with no recipient and the server text; its result
                        // comes back to onActivityResult under SMS_REQUEST.
                        MashupAppUtils.sendSmsForResult(Invite2MakeGoldFragment.this, "", shareContent);
                    } else {
                        // The share-success broadcast for this share is handled by
                        // onWXResultReturn.
                        WXSharePlatform platform = new WXSharePlatform(Invite2MakeGoldFragment.this.getActivity(), shareTitle, shareContent, shareImgUrl, shareUrl, 0);
                        platform.share();
                    }
                }else{
                    showToast(getString(R.string.invite_gold_card_failed_msg));
                }
            }catch(Exception e){
                showToast(getString(R.string.invite_gold_card_failed_msg));
            }
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exp) {
            showToast(getString(R.string.invite_gold_card_failed_msg));
        }
    }

    /**
     * Sends the card request as a blocking operation with a progress message. The card number,
     * share fields and the share itself are set by OneTimeVipOperationCallBack.
     */
    public  String getCardNum(){
        getScheduler().sendBlockOperation(getActivity(),new GetOneTimeVipOperation(type,
                new OneTimeVipOperationCallBack()) , getString(R.string.invite_gold_fetching_card));
        return this.cardNum;
    }

	public void takeGold(){
		// buildFinishUrl already fills in the channel, so the finish request targets the task for
		// the current type.
		SimpleOperation operation = new SimpleOperation(String.format(Locale.getDefault(), this.buildFinishUrl(), type), FinishInvite.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
				FinishInvite finishInvite = (FinishInvite) result.getData();
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exp) {
                showToast(getString(R.string.invite_gold_failed_msg));
            }
        });
		// On failure only a toast is shown; the label set by the caller stays visible.
		getScheduler().sendBlockOperation(getActivity(),operation, getString(R.string.invite_gold_icon_gold_state));
	}

	 /**
	  * Finish response shape: a gold_task object holding gold_coin and name, mapped through
	  * JSONDict keys.
	  */
	 public static class FinishInvite extends JSONableObject {

        @JSONDict(key = "gold_task")
        public ResultPair resultPair;

        public static class ResultPair extends JSONableObject {
            @JSONDict(key = "gold_coin")
            public String goldCoin;
			
			@JSONDict(key = "name")
            public String name;
        }
    }

}
