/*
 * Holds one message of a question thread, with its text, image URLs and the answering person's
 * details, and turns itself into a ProblemPostBatch for display. Question.toProblemDetail calls
 * toProblemPostBatch once per ask or answer, passing the side as the user type.
 */
package me.garsavio.model.data.mat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.ProblemPostBatch;
import me.garsavio.model.data.RemoteProblemPost;

/**
 * 一个含有图文的问题或回答
 * 
 */
public class QuestionContent extends JSONableObject {

	@JSONDict(key = "text")
	public String text;

	/**
	 * Starts as an empty list rather than null, and setImgs replaces it wholesale.
	 */
	@JSONDict(key = "imgs")
	public ArrayList<QuestionImg> imgs = new ArrayList<QuestionImg>();

	@JSONDict(key = "archivesUrl")
	public String archivesUrl = "";

	@JSONDict(key = "time")
	public long time;

	@JSONDict(key = "answerPersonName")
	public String answerPersonName;

	@JSONDict(key = "answerPersonId")
	public String answerPersonId;

	@JSONDict(key = "clinicNo")
	public String clinicNo;

	@JSONDict(key = "clinicName")
	public String clinicName;

	public static class QuestionImg extends JSONableObject {

		@JSONDict(key = "url")
		public String url;

		public QuestionImg() {
		}

		public QuestionImg(String url) {
			this.url = url;
		}
	}

	/**
	 * A null array leaves the current list as it is; otherwise the list is rebuilt with one
	 * QuestionImg per URL in array order, so two URLs give two entries at indexes 0 and 1.
	 */
	public void setImgs(String[] imageUrls) {
		if (imageUrls == null) {
			return;
		}
		imgs = new ArrayList<QuestionContent.QuestionImg>(imageUrls.length);
		for (int i = 0; i < imageUrls.length; i++) {
			imgs.add(i, new QuestionImg(imageUrls[i]));
		}
	}

	/**
	 * Images come first, one post each, then at most one text post, so a message with two images
	 * and text yields three posts in that order. A message with neither yields a batch with an
	 * empty list. Date reads time as epoch milliseconds.
	 */
	public ProblemPostBatch toProblemPostBatch(int postType) {
		final ProblemPostBatch batch = new ProblemPostBatch();
		batch.setCreatedTime(new Date(time));

		final LinkedList<RemoteProblemPost> postList = new LinkedList<RemoteProblemPost>();

		if (imgs != null && imgs.size() > 0) {
			for (QuestionImg img : imgs) {
				final RemoteProblemPost post = new RemoteProblemPost();
				// 67: 图片内容
				post.setContentType(67);
				post.setMediaURI(img.url);
				post.setUserType(postType);
				postList.add(post);
			}
		}

		if (!TextUtils.isEmpty(text)) {
			final RemoteProblemPost post = new RemoteProblemPost();
			// 49: 文字内容
			post.setContentType(49);
			post.setUserType(postType);
			post.setContent(text);
			postList.add(post);
		}

		batch.setPostList(postList);

		return batch;
	}
}
