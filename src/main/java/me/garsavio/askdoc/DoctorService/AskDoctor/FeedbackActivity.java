/*
 * Reuses the problem detail screen as a feedback thread keyed by device id rather than by login.
 * Setup removes the profile and doctor header and opens a text-only input bar. commitProblems
 * snapshots the pending local posts into mCommittedPosts and sends them with this activity as the
 * callback. Both callbacks use that snapshot to mark the posts, move them into mSyncedPosts, and
 * clear mIsCommitting. They then send any posts queued meanwhile. Loading the thread uses
 * GetFeedbackDetailOperation.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FeedbackOperation;
import me.garsavio.model.network.weboperations.GetFeedbackDetailOperation;
import me.garsavio.widget.dialog.ChoiceDialogFragment;

@URLRegister(url = "garsavio://problem/feedback/")
public class FeedbackActivity extends MineProblemDetailActivity implements WebOperation.WebOperationCallback {

	@Override
	public void onContinueCreate(Bundle bundle) {
		// The views changed below are inherited fields, adjusted only after the parent setup has
		// run.
		super.onContinueCreate(bundle);
		
		getCYSupportActionBar().showOverflowBtn(false);
		
		// The profile layout is detached from its parent rather than hidden.
		ViewGroup parent = (ViewGroup) mProfileLayout.getParent();
		parent.removeView(mProfileLayout);
		
		setTitle(R.string.feedback_title);
		mDocHeaderView.setVisibility(View.GONE);
		
		mInputBottomBarFragment.show();
		mInputBottomBarFragment.showMoreAction(false);
		mInputBottomBarFragment.showVioceAction(false);
		mInputBottomBarFragment.setEditHintText(getString(R.string.suggestion_input_hint));
		
		getCYSupportActionBar().showOverflowBtn(false);
		
	}


	// The posts of the commit in flight. Posts added meanwhile are sent once it returns.
	private ArrayList<ProblemPost> mCommittedPosts = new ArrayList<>();

	@Override
	protected void commitProblems() {

		// With no pending posts nothing is sent and mIsCommitting is left unchanged.
		if (!mLocalPosts.isEmpty()) {
			// A copy, so posts appended to mLocalPosts during the request do not change which
			// posts the callbacks treat as sent.
			mCommittedPosts = new ArrayList<>(mLocalPosts);
			mIsCommitting = true;
			
			String deviceId = DeviceUtils.getInstance(this).getDeviceId();
			
			WebOperation operation = new FeedbackOperation(mLocalPosts, "",
					VersionInfo.getShortAppVersion(), "-1", deviceId, this);
			getScheduler().sendOperation(operation);
		}

	}
	
	@Override
	protected WebOperation getLoadDataWebOperation(int start, int limit) {
		// start and limit are ignored, and the whole thread is fetched by device id. Results go to
		// the inherited callback, while commit results come to this activity.
		return new GetFeedbackDetailOperation(DeviceUtils.getInstance(this).getDeviceId(), getWebOperationCallback());
	}

	@Override
	protected boolean needLogin() {
		// No login is needed; the device id identifies the sender.
		return false;
	}


	@Override
	public void operationExecutedSuccess(WebOperation operation,
                                         WebOperation.WebOperationRequestResult result) {
		
		// Removing before re-adding keeps a post that is already in mSyncedPosts from appearing
		// twice.
		mSyncedPosts.removeAll(mCommittedPosts);
		for (ProblemPost post : mCommittedPosts) {
			((LocalProblemPost)post).setSynchronized(true);
			post.setStatus(65);
		}
		mSyncedPosts.addAll(mCommittedPosts);
		mLocalPosts.removeAll(mCommittedPosts);
		mIsCommitting = false;

		updateContentList();
		// Posts added while the request was in flight are sent now.
		if (!mLocalPosts.isEmpty()) {
			postContent();
		}
	}


	@Override
	public void operationExecutedFailed(WebOperation operation, Exception ex) {
		for (ProblemPost post : mCommittedPosts) {
			((LocalProblemPost)post).setSynchronized(false);
			post.setStatus(119);
			// Guarded so a post already listed is not added a second time.
			if(!mSyncedPosts.contains(post))
			{
				mSyncedPosts.add(post);
			}
		}
		// The sent posts leave on both success and failure, so the next commit sends only posts
		// added after this one.
		mLocalPosts.removeAll(mCommittedPosts);
		mIsCommitting = false;
		updateContentList();
		if (!mLocalPosts.isEmpty()) {
			postContent();
		}
	}


	@Override
	protected boolean isNewProblem() {
		return false;
	}

	@Override
	public void startAddImage() {
		ChoiceDialogFragment pickPhotoDialog = new ChoiceDialogFragment();
		pickPhotoDialog.setTitle("上传照片")
					   .addButton(R.drawable.myproblem_dialog_icon_camera, "拍照")
  					   .addButton(R.drawable.myproblem_dialog_icon_album, "从相册中选取")
  					   .setOnButtonClickListener(new DialogInterface.OnClickListener() {
  						 @Override
	  						public void onClick(DialogInterface dialog, int which) {
	  							// which is the button index in the order added: 0 is the
	  							// camera-icon button and 1 is the album-icon button.
	  							switch (which){
		  							case 0:
		  								takePhoto();
		  								break;
		  							case 1:
		  								selectPhoto();
		  								break;
		  							default:
		  								break;
	  							}
	  						}
						});
		showDialog(pickPhotoDialog, "choose_photo");		
	}
	
	@Override
	protected void updateBottomPanel() {
		
		// Shows and fades in the bar only when it is hidden, so repeated calls do not restart the
		// animation. Nothing here ever hides it.
		if(mBottomFrame.getVisibility() != View.VISIBLE)
		{
			mBottomFrame.setVisibility(View.VISIBLE);
			mBottomFrame.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, android.R.anim.fade_in));
		}
		
	}

	@Override
	protected void updateContentList() {
		// The parent refresh runs first, so these hides are applied last on every refresh.
		super.updateContentList();
		showReferenceView(false);
		getCYSupportActionBar().showNaviBtn(false);
		getCYSupportActionBar().showNaviImgBtn(false);
	}

}
