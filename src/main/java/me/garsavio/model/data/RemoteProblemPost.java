/*
 * The concrete post type that ProblemPostBatch builds; it reports its media as remote.
 */
package me.garsavio.model.data;

public class RemoteProblemPost extends ProblemPost {

	@Override
	public boolean isMediaRemote() {
		return true;
	}
}
