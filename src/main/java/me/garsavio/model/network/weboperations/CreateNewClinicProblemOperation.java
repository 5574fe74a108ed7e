/*
 * Creates a new problem with the behaviour of CreateNewProblemOperation, adding the clinic number
 * to the POST fields. The anonymous flag is accepted but not used.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;

import me.garsavio.model.data.ProblemPost;

public class CreateNewClinicProblemOperation extends
		CreateNewProblemOperation {
	private int clinicId;

	public CreateNewClinicProblemOperation(String title, int clinicId,
			ArrayList<ProblemPost> posts, boolean anonymous, String docType,
			WebOperationCallback callback) {
		super(title, docType, posts, callback);

		this.clinicId = clinicId;
	}

	@Override
	protected String[] getPostData() {
		// The parent constructor used here leaves its own clinicId at -1, so the clinic is added
		// only here. For example, clinicId 12 appends "clinic_no","12" after the parent's pairs.
		// -1 sends only the parent's fields.
		if (clinicId != -1) {
			String[] orig = super.getPostData();
			String[] append = { // 是否匿名提问暂时不提供
			"clinic_no", String.format("%d", clinicId) };

			String[] combineArr = new String[orig.length + append.length];
			System.arraycopy(orig, 0, combineArr, 0, orig.length);
			System.arraycopy(append, 0, combineArr, orig.length, append.length);

			return combineArr;
		}
		return super.getPostData();
	}

}
