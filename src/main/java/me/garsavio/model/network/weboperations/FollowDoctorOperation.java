/*
 * Follows or unfollows a doctor with a GET request. The choice is encoded only in the query
 * string, and no reply parsing is overridden here.
 */
package me.garsavio.model.network.weboperations;

public class FollowDoctorOperation extends WebGetOperation {

	private String mDocId;
	private boolean mFollow;
	
	public FollowDoctorOperation(String docId, boolean follow, WebOperationCallback callback) {
		super(callback);
		mDocId = docId;
		mFollow = follow;
	}

	@Override
	public String buildUrlQuery() {
		// For example, doctor "abc" with follow true gives /api/v5/doctor/abc/follow?follow=1.
		// Unfollowing sends follow=0.
		return String.format("/api/v5/doctor/%s/follow?follow=%s", mDocId, mFollow ? "1" : "0");
	}
	
}
