/*
 * Shows a two-tap dialog screen. The first tap on the image swaps it for a result picture. The
 * second tap clears the first-login flag, sets the jump flag on the running MainActivity2 instance
 * if there is one, and closes the screen.
 */
package me.garsavio.base.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.R;
import me.garsavio.model.utils.FirstLoginUtility;

public class ExtensionDialog extends Activity {
	
	private ImageView checkredpaper;
	/**
	 * Tap state for checkredpaper: 1 means the first picture is showing, any other value means the
	 * result picture is. It is set back to 1 before finishing.
	 */
	private int step=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_extension);
		initView();
		
	}

	private void initView() {
		checkredpaper=(ImageView)findViewById(R.id.checkredpaper);
		ButtonClick buttonclick=new ButtonClick();
		checkredpaper.setOnClickListener(buttonclick);;
	}
	class ButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkredpaper:
				if(step==1){
				
					checkredpaper.setImageResource(R.drawable.red_paper_result);
					step=step+1;
				}else {
					 step=1;
					 FirstLoginUtility.insertLoginFlag(ExtensionDialog.this, false);
					 if(MainActivity2.instance!=null){
					 MainActivity2.instance.isJump = true;
					 }
					 finish();
				}
				break;
			}
		}
		
	}
}
