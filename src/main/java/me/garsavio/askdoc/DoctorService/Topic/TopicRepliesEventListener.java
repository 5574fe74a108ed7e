/*
 * Callbacks from the replies list: one when replies have loaded, one when a reply is chosen to
 * answer.
 */
package me.garsavio.askdoc.DoctorService.Topic;

public interface TopicRepliesEventListener {
    public void onGetRepliesReturn();
    public void onClickReply(int replyId);
}
