/*
 * Shows one problem's conversation as a grouped list and lets the user act on its posts. A
 * question-history web operation fetches the whole ProblemDetail; on success the adapter is
 * cleared, parseProblemDetail rebuilds the time-headed groups and marks audio posts, missing audio
 * files are downloaded one at a time, and the share button is shown once the list has items. Taps
 * go through viewProblemPost to a photo viewer or to audio playback on one shared MediaPlayer
 * tracked by mCurPlayingAudioPost. Long presses offer copying a post's text with anchor tags
 * stripped, and linked tags open either an external browser after confirmation or a knowledge
 * detail screen.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.ViewPhotoActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.base.view.GarsavioActionBar;
import me.garsavio.cyutil.garsavio.LinkedTagSpan;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.knowledge.CheckupDetailActivity40;
import me.garsavio.knowledge.DiseaseDetailActivity40;
import me.garsavio.knowledge.DrugDetailActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.ProblemPostBatch;
import me.garsavio.model.data.RemoteProblemPost;
import me.garsavio.model.network.AudioLoader;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatGetQuestionHistoryOperation;
import me.garsavio.widget.dialog.ChoiceDialogFragment;
import me.garsavio.widget.widget.ListStatus;

/**
 * Abstract base for problem-detail screens; setBottomPanel is an empty hook that subclasses can
 * override, and the unchecked suppression covers the casts of batch post lists to ProblemPost
 * lists.
 */
@SuppressWarnings("unchecked")
public abstract class ProblemDetailFragment
		extends RemoteDataListFragment<ProblemPost> {
	/**
	 * False until parseProblemDetail sees a batch whose first post has user type 67; nothing in
	 * this class sets it back to false.
	 */
	protected boolean hasDoctorReply() {
		return mHasDoctorReply;
	}

	/**
	 * Null until the first successful load; the share click handler reads it without a null check,
	 * which is why the share button stays hidden until updateContentList finds items.
	 */
	protected ProblemDetail mProblemDetail;
	protected GarsavioActionBar mActionBar;
	private boolean mHasDoctorReply = false;

	/**
	 * Prefers the id of the loaded detail; before the first load it falls back to the fragment
	 * argument "f1", and returns null when there are no arguments.
	 */
	protected String getProblemId() {
		String id = null;
		if (mProblemDetail != null) {
			id = mProblemDetail.getProblemId();
		} else {
			if (getArguments() == null)
				return null;
			id = getArguments().getString("f1");
			if (id == null)
				id = null;
		}
		return id;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// The action bar must be fetched here, before the share button is configured on it below.
		mActionBar = this.getCYDoctorActivity().getCYSupportActionBar();

        // Paging is off because the load operation ignores from and count and returns the full
        // history in one response.
        getListView().setLoadMoreEnabled(false);

		getListView().setOnItemLongClickListener(mLongClickListener);

		if (getResources().getBoolean(R.bool.enable_share)) {
			mActionBar.setNaviImgBtn(R.drawable.knowledge_pedia_wap_share,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String shareInfo = mProblemDetail.getProblemTitle();
							if (!TextUtils.isEmpty(shareInfo)) {
								// Long titles are cut to their first 50 characters, e.g. an
								// 80-character title keeps only characters 0 to 49 before the
								// prefix is added.
								if (shareInfo.length() > 50)
									shareInfo = shareInfo.substring(0, 50);
								shareInfo = getString(R.string.problem_share_prefix) + shareInfo;
								// Builds the share URL from the online host and the problem id,
								// e.g. host + "/problem/42".
								String url = NetworkConfig.getInstance(getActivity()).onlineHost() + "/problem/" + getProblemId();
								SNSDialogFragment dialogFragment = new SNSDialogFragment (getActivity()).
										addSMSshare (shareInfo + "\n" + mProblemDetail.getShareLink())
										.addWXSessionSharePlatform(mProblemDetail.getProblemTitle(), shareInfo, "", url);
								showDialog(dialogFragment, "");
							}
						}
					});
			// Starts hidden; updateContentList shows it once the adapter holds items.
			mActionBar.showNaviImgBtn(false);
		}
	}

	@Override
	protected WebOperation getLoadDataWebOperation(int from, int count) {
		// Each load, including pull-to-refresh, refetches the whole history for the current
		// problem id.
		return new MatGetQuestionHistoryOperation(getProblemId(),
				ProblemDetail.class, new WebOperation.WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						ProblemDetail problemDetail = (ProblemDetail) result
								.getData();
						if (problemDetail != null) {
							// parseProblemDetail only appends groups, so without clearing first a
							// refresh would duplicate every post.
							mAdapter.clear();
							parseProblemDetail(problemDetail);
							setBottomPanel();
							updateContentList();
							setListStatus(ListStatus.STATE_IDLE);
							getListView().onRefreshComplete();
						} else {
							// A response without data is routed to the failure path so the list
							// shows the error and retry state.
							operationExecutedFailed(operation, null);
						}
					}

					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception)
					{
						setListStatus(ListStatus.STATE_ERROR, R.string.listview_load_data_failed_and_retry);
						getListView().onRefreshComplete();
					}
				});
	}

	@Override
	protected GroupedAdapter<ProblemPost> getListAdapter() {
		ProblemDetailPostsAdapter361 adapter = new ProblemDetailPostsAdapter361(
				getActivity());
		adapter.setOnLinkedTagClickListener(mTagClickListener);

		return adapter;
	}

	/**
	 * Stores the detail, turns each non-empty batch into one adapter group, prepares audio posts
	 * and copies the doctor and summary fields into the adapter.
	 */
	protected void parseProblemDetail(ProblemDetail problemDetail) {
		if (problemDetail == null)
			return;
		mProblemDetail = problemDetail;
		ProblemDetailPostsAdapter361 adapter = (ProblemDetailPostsAdapter361) mAdapter;
		// Holds the creation time of the previous non-empty batch, used to decide whether a time
		// header is shown.
		long lastTime = 0L;
		List<ProblemPostBatch> postBatches = problemDetail.getPostList();
		for (int i = 0; i < postBatches.size(); i++) {
			ProblemPostBatch batch = postBatches.get(i);
			List<?> posts = batch.getPostList();
			if (posts.size() > 0) {
				ProblemPost first = (ProblemPost) posts.get(0);
				if (first.getUserType() == 67)
					mHasDoctorReply = true;
				String timeStr = null;
				long currentTime = batch.getCreatedTime().getTime();
				// The first batch always gets a header; a later batch gets one only when the
				// problem is the user's own and more than 300000 ms passed since the previous
				// batch, e.g. 10:00 then 10:06 shows a header while 10:00 then 10:03 passes null.
				if (i == 0) {
					timeStr = TimeUtils.getRelativeTimeRepresentation(
							getActivity(), batch.getCreatedTime());
				} else {
					if (problemDetail.isMine()) {
						if (currentTime - lastTime > 300000)
							timeStr = TimeUtils.getRelativeTimeRepresentation(
									getActivity(), batch.getCreatedTime());
					}
				}
				// Empty batches are skipped entirely and do not update lastTime.
				adapter.addGroup(timeStr, (String) null, (List<ProblemPost>) posts);
				lastTime = currentTime;
			}
		}

        // Second pass: every audio post (content type 119) gets its duration as content when its
        // local file exists, otherwise status 49 and a place in the download queue.
        List<RemoteProblemPost> needDownloadPosts = new ArrayList<RemoteProblemPost>();
        for (ProblemPostBatch batch: problemDetail.getPostList()) {
            List<RemoteProblemPost> posts = batch.getPostList();
            for (RemoteProblemPost post: posts) {
                if (post.getContentType() == 119) {
                        String mediaUrl = post.getMediaURI();
                        String localFileName = getAudioFileName(mediaUrl);
                        File file = new File(localFileName);
                        // A cached file sets status 65 and content to the duration in seconds; a
                        // missing file clears the content and sets status 49.
                        if (file.exists()) {
                            int duration = getAudioSeconds(localFileName);
                            post.setContent(String.valueOf(duration));
                            post.setStatus(65);
                        } else {
                            post.setContent(null);
                            post.setStatus(49);
                            needDownloadPosts.add(post);
                        }
                }
            }
        }

        // Downloads run asynchronously, so the list first draws audio posts in their pending
        // state.
        batchDownloadAudioFile(needDownloadPosts);

		adapter.setPortraitImageUrl(problemDetail.getDoctorImageUrl());
		adapter.setDoctorName(problemDetail.getDoctorName());
		adapter.setDoctorTitle(problemDetail.getDoctorTitle());
		adapter.setDoctorId(problemDetail.getDoctorId());
		adapter.setSummary(problemDetail.getSummary());
        adapter.setProblemId(problemDetail.getProblemId());
	}

    // Downloads the pending audio files one after another, then refreshes the list
    private void batchDownloadAudioFile(final List<RemoteProblemPost> needDownloadPosts) {

        // Each call finds the first post still at status 49, starts one download and returns; the
        // callback moves that post off status 49 and calls again, so the queue is worked through
        // one file at a time. With nothing left, including an empty list, the adapter is
        // refreshed.
        for (final RemoteProblemPost post : needDownloadPosts) {
            if (post.getContentType() == 119 && post.getStatus() == 49) {
                // The media URI is turned into a full URL here before the local name is derived
                // from it.
                String mediaUrl = NetworkConfig.getMediaImageUrl(post.getMediaURI());
                final String filePath = getAudioFileName(mediaUrl);

                AudioLoader.sharedInstance(getActivity()).loadAudio(mediaUrl, filePath,
                        new WebOperation.WebOperationCallback() {
                            @Override
                            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                                File file = new File(filePath);
                                // A missing or zero-length file counts as a failed download:
                                // content becomes empty and status 119.
                                if (file.exists() && file.length() > 0) {
                                    int duration = getAudioSeconds(file.getAbsolutePath());
                                    post.setContent(String.valueOf(duration));
                                    post.setStatus(65);
                                } else {
                                    post.setContent("");
                                    post.setStatus(119);
                                }
                                // The recursive call comes after the status change so the same
                                // post is not picked again.
                                batchDownloadAudioFile(needDownloadPosts);
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                                post.setContent("");
                                post.setStatus(119);
                                batchDownloadAudioFile(needDownloadPosts);
                            }
                        });
                // Returning keeps only one download in flight.
                return;
            }
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the file's length in whole seconds rounded up, e.g. 2300 ms gives ceil(2.3) = 3;
     * returns -1 if the file cannot be prepared, and the player is released in every case.
     */
    private int getAudioSeconds(String filePath) {
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            int duration_s = (int) Math.ceil(mPlayer.getDuration() / 1000.0);
            return duration_s;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mPlayer.release();
        }
        return -1;
    }

	protected void setBottomPanel() {
	}

	protected void updateContentList() {
		// The share button is visible only while the adapter has items and sharing is enabled by
		// the resource flag.
		if (this.mAdapter.getCount() > 0) {
			if (getResources().getBoolean(R.bool.enable_share)) {
				mActionBar.showNaviImgBtn(true);
			}
		} else if (getResources().getBoolean(R.bool.enable_share)) {
			mActionBar.showNaviImgBtn(false);
		}
	}

	/**
	 * Strips anchor tags but keeps their link text, e.g. "see <a href=x>flu</a> now" becomes "see
	 * flu now". If a tag lacks a closing ">" or "</a>", the loop stops and the rest from that tag
	 * on is appended unchanged; content must not be null.
	 */
	protected String getPlainContent(ProblemPost post) {
		String content = post.getContent();
		String curStr = content;
		StringBuilder plainText = new StringBuilder();
		while (true) {
			if (!curStr.contains("<a href="))
				break;
			String textBeforeLink = curStr.substring(0, curStr.indexOf("<a href="));
			plainText.append(textBeforeLink);
			curStr = curStr.substring(curStr.indexOf("<a href="));
			if (!curStr.contains(">"))
				break;
			curStr = curStr.substring(curStr.indexOf(">") + 1);
			if (!curStr.contains("</a>"))
				break;
			String txt = curStr.substring(0, curStr.indexOf("</a>"));
			plainText.append(txt);
			curStr = curStr.substring(curStr.indexOf("</a>") + 4);
		}
		if (curStr.length() != 0) {
			plainText.append(curStr);
		}
		return plainText.toString();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Looks up the item one position before the clicked one; anything that is not a
				// ProblemPost is ignored.
				Object obj = parent.getItemAtPosition(pos - 1);
				if (obj != null && obj instanceof ProblemPost) {
					ProblemPost chatItem = (ProblemPost) obj;
					viewProblemPost(chatItem, view);
				}
			}
		};
	}

	protected void viewProblemPost(ProblemPost problemPost) {
		viewProblemPost(problemPost, null);
	}

	protected void viewProblemPost(ProblemPost problemPost, View btn) {
		// Posts with user type 119 or content type 49 do nothing on tap.
		if (problemPost.getUserType() == 119
				|| problemPost.getContentType() == 49) {
			return;
		}
		// Content type 67 opens the photo viewer: a remote URI is expanded to a full URL under
		// "j5", a local path is passed as is under "j4".
		if (problemPost.getContentType() == 67) {
            if (problemPost.isMediaRemote()) {
                NV.o(this, ViewPhotoActivity.class, "j5",
                        NetworkConfig.getMediaImageUrl(problemPost.getMediaURI()));
            } else {
			    NV.o(this, ViewPhotoActivity.class, "j4",
			    		problemPost.getMediaURI());
            }
		} else if (problemPost.getContentType() == 119) {
            String fileName = problemPost.getMediaURI();

            // Remote audio plays from its cached file; if that file is absent the download starts
            // and this tap plays nothing, so playback needs another tap after the file arrives.
            if (problemPost.isMediaRemote()) {  //远程数据
                fileName = getAudioFileName(fileName);
                File file = new File(fileName);
                if (!file.exists()) {
                    String mediaUrl = problemPost.getMediaURI();
                    downloadAudioFile(mediaUrl);

                    return;
                }
            }
            // Local audio is played straight from its own URI.
            playAudio(fileName, problemPost);
		}
	}

    /**
     * The post whose playing animation is running; tapping it again stops playback.
     */
    private ProblemPost mCurPlayingAudioPost;

    //播放声音
    private void playAudio(String fileName, ProblemPost problemPost) {
        // The previous post's animation is stopped before deciding whether this tap toggles off or
        // switches posts.
        if (mCurPlayingAudioPost != null) {
            ((ProblemDetailPostsAdapter361)mAdapter).stopAudioAnim(mCurPlayingAudioPost);
        }
        //如果相同，停止
        if (problemPost == mCurPlayingAudioPost) {
            closeAudio();
            mCurPlayingAudioPost = null;
            return;
        } else {
            mCurPlayingAudioPost = problemPost;
            ((ProblemDetailPostsAdapter361)mAdapter).playingAudioAnim(mCurPlayingAudioPost);
        }

        // An existing player is reset for reuse; otherwise a new one is created and gets its
        // listeners. Because closeAudio nulls mPlayer, a fresh player is created after every stop,
        // completion or failure.
        if (mPlayer != null) {
            mPlayer.reset();
        } else {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On natural completion the player is released and the animation and current
                    // post are cleared.
                    closeAudio();
                    if (mCurPlayingAudioPost != null) {
                        ((ProblemDetailPostsAdapter361)mAdapter).stopAudioAnim(mCurPlayingAudioPost);
                        mCurPlayingAudioPost = null;
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so the same cleanup runs.
                    return false;
                }
            });
        }

        try {
            mPlayer.setDataSource(fileName);
            // prepare is synchronous, so playback starts only after the file is ready.
            mPlayer.prepare();
            mPlayer.start();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when an exception was caught: the player is released and the animation
        // cleared, so the next tap starts cleanly.
        closeAudio();
        if (mCurPlayingAudioPost != null) {
            ((ProblemDetailPostsAdapter361)mAdapter).stopAudioAnim(mCurPlayingAudioPost);
            mCurPlayingAudioPost = null;
        }
    }

    /**
     * Lazily created by playAudio and null after closeAudio.
     */
    private MediaPlayer mPlayer;

    //销毁播放音频对象
    private void closeAudio() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The local path is the temp audio directory plus a file name NetworkConfig derives from the
     * media URL.
     */
    private String getAudioFileName(String mediaUrl) {
        String imageFileName = NetworkConfig.getLocalMediaFileName(mediaUrl);
        String fileName = FileUtils.getTempAudioPath() + imageFileName;
        return fileName;
    }

    /**
     * On success with a non-empty file it only refreshes the list and does not start playback; an
     * empty or missing file falls through to the failure toast.
     */
    private void downloadAudioFile(final String mediaUrl) {
        final String localFileName = getAudioFileName(mediaUrl);
        String mediaImageUrl = NetworkConfig.getMediaImageUrl(mediaUrl);

        AudioLoader.sharedInstance(getActivity()).loadAudio(mediaImageUrl, localFileName,
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                        File file = new File(localFileName);
                        if (file.exists() && file.length() > 0)
                            mAdapter.notifyDataSetChanged();
                        else
                            operationExecutedFailed(operation, null);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        showToast(R.string.download_audio_fail);
                    }
                });
    }

	/**
	 * Long press offers copying the plain text of posts with content type 49.
	 */
	private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// Events from another adapter, or positions beyond the item count, are consumed
			// without action.
			if (parent.getAdapter() != mAdapter)
				return true;
			if (mAdapter.getCount() < position)
				return true;
			// Uses the same one-position offset as the click handler; non-posts are not consumed.
			if (!((mAdapter.getItem(position - 1)) instanceof ProblemPost))
				return false;
			final ProblemPost post = (ProblemPost) mAdapter.getItem(position - 1);
			// Other content types are not consumed, so a normal click can still follow.
			if (post.getContentType() != 49)
				return false;
			final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
			dialogFragment
					.addButton(R.drawable.myproblem_dialog_icon_copy,
							getString(R.string.myproblem_copy));
			dialogFragment
					.setOnButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							String content = dialogFragment
									.getButtonTitles().get(which);
							// The dialog has a single button, matched by its title rather than its
							// index.
							if (content.equals(getString(R.string.myproblem_copy))) {
								ClipboardManager cmb = (ClipboardManager) getActivity()
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// Writes through the text ClipboardManager from android.text,
								// imported above.
								cmb
										.setText(getPlainContent(post));
							}

						}

					});
			dialogFragment.setTitle(getString(R.string.myproblem_msg_operation));
			showDialog(dialogFragment, "");
			return true;
		}
	};

    /**
     * Frees the player's native resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
        }
    }

    /**
     * Routes clicks on linked tags inside posts.
     */
    private LinkedTagSpan.OnLinkedTagClickListener mTagClickListener = new LinkedTagSpan.OnLinkedTagClickListener() {
		@Override
		public void onClickUrl(final String url, String plainText) {
			// Web links are opened in an external viewer only after the user confirms the dialog.
			if (url.startsWith("http") || url.startsWith("https")) {
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.problem_no_detail)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(url));
										startActivity(intent);
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
				return;
			}
			String[] urlParts = url.substring(url.indexOf("//") + 2)
					.split("/");
			if (urlParts.length < 3)
				return;
			String type = urlParts[1];
			final String id = urlParts[2];
			// The displayed link text, URL-decoded, becomes the title passed to the detail screen.
			final String title = URLDecoder.decode(plainText);
			if (type.equals("disease") || type.equals("drug")
					|| type.equals("checkup") || type.equals("7")) {
				gotoTagDetail(type, id, title);
			} else {
				showToast(R.string.problem_no_detail);
			}
		}

		// Each known type opens its own detail activity, with the id under "z0" and the title
		// under "z1".
		private void gotoTagDetail(String type, final String id,
				final String title) {
			if (type.equals("disease")) {
				NV.o(ProblemDetailFragment.this,
						DiseaseDetailActivity40.class, "z0", id, "z1", title);
			} else if (type.equals("checkup")) {
				NV.o(ProblemDetailFragment.this,
						CheckupDetailActivity40.class, "z0", id, "z1", title);
			} else if (type.equals("drug")) {
				NV.o(ProblemDetailFragment.this,
						DrugDetailActivity40.class, "z0", id, "z1", title);
			}
		}
	};
}
