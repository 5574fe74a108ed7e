/*
 * A ProblemPost made on the device and tracked until it is sent, adding a sync flag, a local post
 * id and a remote URI. Three static factories build text, image and audio posts. They differ only
 * in the content type code, and the image and audio ones also set the media URI to the file path.
 * All three give user type 49 and start unsynchronized.
 */
package me.garsavio.model.data;

public class LocalProblemPost extends ProblemPost {

    private boolean isSynchronized = false;
    private int postId = 0;
    private String remoteURI = null;

    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isSent) {
        this.isSynchronized = isSent;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getRemoteURI() {
        return remoteURI;
    }

    public void setRemoteURI(String remoteURI) {
        this.remoteURI = remoteURI;
    }

    public static LocalProblemPost LocaltProblemTextPost(String content, int postId) {
        LocalProblemPost post = new LocalProblemPost();
        post.setContentType(49);
        post.setContent(content);
        post.setUserType(49);
        post.setPostId(postId);
        post.setSynchronized(false);
        return post;
    }

    public static LocalProblemPost LocalProblemImagePost(String content, String filePath, int postId) {
        LocalProblemPost post = new LocalProblemPost();
        post.setContentType(67);
        post.setContent(content);
        post.setMediaURI(filePath);
        post.setUserType(49);
        post.setPostId(postId);
        post.setSynchronized(false);
        return post;
    }

    public static LocalProblemPost LocalProblemAudioPost(String content, String filePath, int postId) {
        LocalProblemPost post = new LocalProblemPost();
        post.setContentType(119);
        post.setContent(content);
        post.setMediaURI(filePath);
        post.setUserType(49);
        post.setPostId(postId);
        post.setSynchronized(false);
        return post;
    }

    /**
     * A post can be removed only while it is unsynchronized.
     */
    @Override
    public boolean removable() {
        return !this.isSynchronized;
    }
    /**
     * Always false: the media of a local post is referenced by its local file path.
     */
    @Override
    public boolean isMediaRemote() {
        return false;
    }
}
