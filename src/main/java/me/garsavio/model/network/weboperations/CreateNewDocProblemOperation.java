/*
 * Creates a new problem with the behaviour of CreateNewProblemOperation, adding a clinic number
 * and a doctor id to the POST fields. The price and anonymous arguments are accepted but never
 * stored.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;

import me.garsavio.model.data.ProblemPost;

@Deprecated
public class CreateNewDocProblemOperation extends CreateNewProblemOperation {

	private String doc_id; // 定向提问 默认为 null
	private int clinic_no; // 医院id

	public CreateNewDocProblemOperation(String title, String docId, int price,
			int clinicId, String docType, ArrayList<ProblemPost> posts,
			boolean anonymous, WebOperationCallback callback) {
		super(title, docType, posts, callback);
		doc_id = docId;
		clinic_no = clinicId;
	}

	@Override
	protected String[] getPostData() {

		// Unlike the clinic variant, both pairs are always appended, whatever their values. The
		// parent's own clinic slot stays keyed by null, because its clinicId remains -1.
		String[] orig = super.getPostData();
		String[] append = new String[] {
				// 是否匿名提问暂时不提供
				"clinic_no", String.format("%d", clinic_no), "doc_id",
				String.format("%s", doc_id), };

		String[] combineArr = new String[orig.length + append.length];
		System.arraycopy(orig, 0, combineArr, 0, orig.length);
		System.arraycopy(append, 0, combineArr, orig.length, append.length);

		return combineArr;
	}
}
