/*
 * Builds the POST that edits an existing registration request identified by id in the URL. Like
 * creation, it packs the description and an optional prescription image into one content string
 * through FormatUtils. Here the text comes first, and the new content, available time and phone
 * number are sent.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;
import me.garsavio.model.utils.FormatUtils;

public class UpdateAddRegInfoOperation extends WebPostOperation {

    private String addRegId;
    private String content;
    private String time;
    private String cellphone;

    public UpdateAddRegInfoOperation (String applyId, String content, String prescImgUrl, String date, String cellphone,
                                      WebOperation.WebOperationCallback callback) {
        super(callback);

        this.addRegId = applyId;
        ArrayList<ProblemPost> posts = new ArrayList<ProblemPost>();
        // Numbering starts at 1: the text gets 1 and an image, when present, gets 2. Creation
        // instead starts at 0 and puts the image first.
        int postId = 1;
        ProblemPost textPost = LocalProblemPost.LocaltProblemTextPost(content, postId);
        posts.add(textPost);

        if (!TextUtils.isEmpty(prescImgUrl)) {
            LocalProblemPost imagePost = LocalProblemPost.LocalProblemImagePost("", "", ++postId);
            imagePost.setRemoteURI(prescImgUrl);
            posts.add(imagePost);
        }

        this.content = FormatUtils.generatePostContent(posts, null);

        this.time = date;
        this.cellphone = cellphone;

    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/v5/register_apply/%s/update", addRegId);
    }

    @Override
    protected String[] getPostData() {
        return new String[] {
                "content", content,
                "available_time", time,
                "cellphone", cellphone,
        };
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new AddRegDetail();
    }
}
