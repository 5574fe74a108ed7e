/*
 * Provides a chat-style input bar for the host screen. Keyboard, voice, picture and more tabs
 * switch between the text row, the voice panel and the more panel. isSoftKeyBoardShow, set only by
 * updateEditMode, decides how the keyboard tab toggles. Record button callbacks lock the tabs
 * during recording and drive two mirrored sets of volume bars. Hosts attach their behaviour
 * through the setters. These dereference bound view fields, so the fragment's view must already be
 * bound.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "input_bottom_bar")
public class InputBottomBarFragment  extends CYDoctorNetworkFragment{

	@ViewBinding(idStr = "input_bottom_bar_layout_input")
	private LinearLayout mInputLayout;
	
	@ViewBinding(idStr = "input_bottom_bar_et_input")
	private EditText mInputView;
	
	@ViewBinding(idStr = "input_bottom_bar_layout_voice")
	private RelativeLayout mVoiceLayout;
	
	@ViewBinding(idStr = "input_bottom_bar_layout_more")
	private LinearLayout mMoreLayout;
	
	@ViewBinding(idStr = "input_bottom_bar_view_action")
	private View mActionView;
	
	@ViewBinding(idStr = "input_bottom_bar_tv_analysis")
	private TextView mAnalysisButton;
	
	@ViewBinding(idStr= "input_bottom_bar_tv_share")
	private TextView mShareButton;
	
	@ViewBinding(idStr= "input_bottom_bar_tv_thank_doc")
	private TextView mThankDocButton;
	
	@ViewBinding(idStr= "input_bottom_bar_button_send")
	private Button mSendButton;
	
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_left1")
	private RatingBar mLeftBar1;
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_left2")
	private RatingBar mLeftBar2;
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_left3")
	private RatingBar mLeftBar3;
	
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_right1")
	private RatingBar mRightBar1;
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_right2")
	private RatingBar mRightBar2;
	@ViewBinding(idStr = "input_bottom_bar_ratingbar_right3")
	private RatingBar mRightBar3;
	
	@ViewBinding(idStr = "input_bottom_bar_layout_volume_left")
	private View mLeftVolumeLayout;
	@ViewBinding(idStr = "input_bottom_bar_layout_volume_right")
	private View mRightVolumeLayout;
	
	@ViewBinding(idStr = "input_bottom_bar_rb_keyboard")
	private RadioButton mKeyboardButton;
	
	@ViewBinding(idStr = "input_bottom_bar_rb_voice")
	private RadioButton mVoiceButton;
	
	@ViewBinding(idStr = "input_bottom_bar_rb_picture")
	private RadioButton mPictureButton;
	
	@ViewBinding(idStr = "input_bottom_bar_rb_more")
	private RadioButton mMoreButton;
	
	@ViewBinding(idStr = "input_bottom_bar_button_record")
	private RecordButton mRecordButton;
	
	/**
	 * Records what updateEditMode last requested; the system keyboard state is never queried.
	 */
	private boolean isSoftKeyBoardShow = false;
	
	private View.OnClickListener mImageButtonClickListener;
	
	private RecordButton.RecordListener mRecordListener;
	
	private OnRecordFinishedListener mRecordFinishedListener;
	
	public interface OnRecordFinishedListener{
		
		public void onFinishedRecord(String audioFilePath, int duration);
	}
	
	public interface OnSendTextButtonClickListener{
		
		public void onClick(View editText, View sendView);
	}
	
	/**
	 * Shared by all four tabs. It updates the panels first, then forwards only picture-tab clicks
	 * to the host listener, if one is set.
	 */
	private class OnRadioButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			updateView((RadioButton)v);
			
			if(v.equals(mPictureButton) && mImageButtonClickListener != null)
			{
				mImageButtonClickListener.onClick(v);
			}
		}
		
	}
	
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    	super.onViewCreated(v, savedInstanceState);
    	
        OnRadioButtonClickListener listener = new OnRadioButtonClickListener();
        
        mKeyboardButton.setOnClickListener(listener);
        mVoiceButton.setOnClickListener(listener);
        mPictureButton.setOnClickListener(listener);
        mMoreButton.setOnClickListener(listener);
        
        // Runs before initView, so the focus and text listeners are not yet attached. With the
        // flag false, this opens the keyboard and checks the keyboard tab.
        updateView(mKeyboardButton);


        initView();
    }
    
    private void initView(){
    	
    	mInputView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateEditMode(hasFocus);
				// The send button shows only when the field is focused and non-empty.
				mSendButton.setVisibility(hasFocus && mInputView.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}});
    	
    	mInputView.addTextChangedListener(new TextWatcher(){
    		@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text change shows or hides the send button by length alone, regardless of
				// focus.
				mSendButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				
			}
    	});
    	
    	
    	
    	mRecordListener = new RecordButton.RecordListener(){

			@Override
			public void onFinishedRecord(String audioFilePath, int duration,
					boolean isCanceled) {
				// Cancelled recordings are not reported. The tabs are unlocked and the volume bars
				// hidden in both cases.
				if(mRecordFinishedListener != null && !isCanceled)
				{
					mRecordFinishedListener.onFinishedRecord(audioFilePath, duration);
				}
				
				mKeyboardButton.setClickable(true);
				mMoreButton.setClickable(true);
				mPictureButton.setClickable(true);
				mVoiceButton.setClickable(true);
				
				mLeftVolumeLayout.setVisibility(View.GONE);
				mRightVolumeLayout.setVisibility(View.GONE);
			}

			@Override
			public void onRecording(int duration, int volumeLevel) {
				updateVoiceVolumeView(volumeLevel);
			}

			@Override
			public void onStartRecord() {
				// The tabs are locked so the panels cannot switch while recording. The bars start
				// from level 0.
				mKeyboardButton.setClickable(false);
				mMoreButton.setClickable(false);
				mPictureButton.setClickable(false);
				mVoiceButton.setClickable(false);
				
				mLeftVolumeLayout.setVisibility(View.VISIBLE);
				mRightVolumeLayout.setVisibility(View.VISIBLE);
				updateVoiceVolumeView(0);
			}
    		
    	};
    	
    	
    	mRecordButton.setRecordListener(mRecordListener);
    	
    	// The enable_share boolean resource decides whether the share button is shown.
    	if(getResources().getBoolean(R.bool.enable_share)){
    		mShareButton.setVisibility(View.VISIBLE);
    	}else{
    		mShareButton.setVisibility(View.GONE);
    	}
    	
    }
    
    /**
     * Returns the bar to its plain text row: input row shown, voice and more panels hidden,
     * keyboard closed.
     */
    public void hideDetailPanel(){
    	mKeyboardButton.setChecked(true);
    	
    	showInputLayout(true);
    	
    	showVoiceLayout(false);
    	
    	showMoreLayout(false);

    	updateEditMode(false);
    }
    
    /**
     * True while the keyboard flag is set or either panel is visible.
     */
    public boolean isShowDetailPanel(){
    	return isSoftKeyBoardShow || mVoiceLayout.getVisibility() == View.VISIBLE || mMoreLayout.getVisibility() == View.VISIBLE;
    }
    
    public void updateEditMode(boolean show){
    	if(show){
    		mInputView.requestFocus();
    		AppUtils.showSoftKeyBoard(getActivity(), mInputView);
    		isSoftKeyBoardShow  = true;
    	}else{
    		mInputView.clearFocus();
			AppUtils.hideSoftInput(getActivity());
			isSoftKeyBoardShow = false;
    	}
    	
    	// The keyboard tab's checked state follows the requested mode.
    	mKeyboardButton.setChecked(show);
    }
    
    public void setEditText(String text){
    	mInputView.setText(text);
    }
    
    public void setEditHintText(String hintText) {
    	mInputView.setHint(hintText);
    }
    
    public void showVioceAction(boolean show){
    	mVoiceButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    public void showMoreAction(boolean show){
    	mMoreButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    public void setIndicatorView(ViewGroup indicatorView){
    	// The record button also receives mActionView, the bar's own action view, as a second
    	// indicator.
    	mRecordButton.setIndicator(indicatorView);
    	mRecordButton.setInputBottomBarIndicator(mActionView);
    }
    
    public void setRecordListener(OnRecordFinishedListener listener){
    	mRecordFinishedListener = listener;
    }
    
    public void setPictureButtonClickListener(View.OnClickListener listener){
    	mImageButtonClickListener = listener;
    }
    
    public void setOnAnalysisButtonClickListener(View.OnClickListener listener){
    	mAnalysisButton.setOnClickListener(listener);	
    }
    
    public void setOnShareButtonClickListener(View.OnClickListener listener){
    	mShareButton.setOnClickListener(listener);
    }
    
    public void setThankDocButtonClickListener(View.OnClickListener listener){
    	mThankDocButton.setOnClickListener(listener);
    }
    
    /**
     * The host gets both the EditText and the send button. listener must be non-null, since it is
     * called without a check.
     */
    public void setOnSendButtonClickListener(final OnSendTextButtonClickListener listener){
    	mSendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listener.onClick(mInputView, v);
			}});
    }
    
    /**
     * Voice and more toggle their panels. Example: tapping voice while its panel is hidden shows
     * it and hides the input row, and tapping again reverses this. Keyboard toggles on
     * isSoftKeyBoardShow.
     */
    private void updateView(RadioButton radioButton){
    	if(radioButton.equals(mKeyboardButton)){
    		boolean isShoudCheck = !isSoftKeyBoardShow ;
    		
    		updateEditMode(isShoudCheck);
			showInputLayout(true);
			showVoiceLayout(false);
			showMoreLayout(false);
			
			mKeyboardButton.setChecked(isShoudCheck);
    	}else if(radioButton.equals(mVoiceButton)){
    		
    		updateEditMode(false);
    		
    		// Read after updateEditMode, which never touches the voice panel, so the toggle sees
    		// the panel's state before this tap.
    		boolean isShoudCheck = mVoiceLayout.getVisibility() != View.VISIBLE;
    		showInputLayout(!isShoudCheck);
    		showVoiceLayout(isShoudCheck);
    		showMoreLayout(false);
    		
    	}else if(radioButton.equals(mPictureButton)){
    		
    		updateEditMode(false);
    		showInputLayout(true);
    		showVoiceLayout(false);
    		showMoreLayout(false);
    		
    	}else if(radioButton.equals(mMoreButton)){
    		
    		boolean isShoudCheck = mMoreLayout.getVisibility() != View.VISIBLE;
    		updateEditMode(false);
    		showInputLayout(!isShoudCheck);
    		showMoreLayout(isShoudCheck);
    		showVoiceLayout(false);
    	}
    }
    
    private void showInputLayout(boolean show){
    	// Visibility is changed only when it differs, avoiding needless relayout.
    	if(show != (mInputLayout.getVisibility() == View.VISIBLE))
    		mInputLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    private void showMoreLayout(boolean show){
    	if(show != (mMoreLayout.getVisibility() == View.VISIBLE))
    		mMoreLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	// The checked state is set on every call, even when visibility is unchanged, so the tab
    	// always matches the panel.
    	mMoreButton.setChecked(show);
    }
    
    private void showVoiceLayout(boolean show){
    	if(show != (mVoiceLayout.getVisibility() == View.VISIBLE))
    		mVoiceLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    	
    	mVoiceButton.setChecked(show);
    }
    
    /**
     * The right bars show volumeLevel and the left bars the remainder up to
     * mRecordButton.getVolumeLevel(). Example: if that returns 5 and volumeLevel is 2, the right
     * bars show 2 and the left bars 3.
     */
    private void updateVoiceVolumeView(int volumeLevel){
    	mRightBar1.setRating(volumeLevel);
    	mRightBar2.setRating(volumeLevel);
		mRightBar3.setRating(volumeLevel);

		mLeftBar1.setRating(mRecordButton.getVolumeLevel() - volumeLevel);
    	mLeftBar2.setRating(mRecordButton.getVolumeLevel() - volumeLevel);
		mLeftBar3.setRating(mRecordButton.getVolumeLevel() - volumeLevel);
    }
    
}
