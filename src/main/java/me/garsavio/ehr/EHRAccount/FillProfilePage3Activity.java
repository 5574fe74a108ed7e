/*
 * Ends the profile flow: on creation it sends a request that completes the COMPLETED_EHR coin
 * task, and the OK button closes the page.
 */
package me.garsavio.ehr.EHRAccount;

import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_ehr_fillprofile_p3")
public class FillProfilePage3Activity extends CYSupportNetworkActivity {
	@IntentArgs(key="navroot")
	private String mNavFromRoot;
	
	@Override
	public void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		this.setTitle("填写资料");
		
		// 向服务器端发起我的金币网络任务
		this.sendFinishOperation();
	}
	
	// 向服务器发起完成任务的网络请求
	private void sendFinishOperation() {
		// The task name travels in the query string and the response is mapped to CoinTask; this
		// class does nothing with the result.
		String url = "/api/gold/task/local/finish?name=COMPLETED_EHR";
		Class<CoinTask> cls = CoinTask.class;
		EmptyWebOperationCallback callback = new EmptyWebOperationCallback(this.getApplicationContext());
		SimpleOperation op = new SimpleOperation(url, cls, callback);
		new WebOperationScheduler(this.getApplicationContext()).sendOperation(op);
	}
	
	@ClickResponder(idStr = "ehr_profile_ok")
	public void onOkClicked(View v)
	{	
		// Closing does not wait for the coin request sent at creation.
		this.finish();
	}
}
