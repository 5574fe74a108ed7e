/*
 * Builds the POST that creates a registration request for a doctor. The constructor packs an
 * optional prescription image and a description into one content string through FormatUtils. That
 * string is sent with the doctor id, available time and phone number, and the response is parsed
 * into an AddRegDetail.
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

public class CreateAddRegOperation extends WebPostOperation {

    private String doctorId;
    private String content;
    private String time;
    private String cellphone;

    public CreateAddRegOperation(String docId, String prescImgUrl, String docDesc, String time, String cellPhone,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        this.doctorId = docId;

        // Post ids follow list order from 0. With an image, the image gets 0 and the text 1;
        // without one, the text gets 0. UpdateAddRegInfoOperation numbers the posts differently.
        ArrayList<ProblemPost> posts = new ArrayList<ProblemPost>();
        int postId = 0;
        if (!TextUtils.isEmpty(prescImgUrl)) {
            LocalProblemPost imagePost = LocalProblemPost.LocalProblemImagePost("", "", postId);
            imagePost.setRemoteURI(prescImgUrl);
            posts.add(imagePost);
            postId++;
        }

        ProblemPost textPost = LocalProblemPost.LocaltProblemTextPost(docDesc, postId);
        posts.add(textPost);
        content = FormatUtils.generatePostContent(posts, null);

        this.time = time;
        this.cellphone = cellPhone;
    }

    @Override
    public String buildUrlQuery() {

        return "/api/v5/register_apply/create";
    }

    @Override
    protected String[] getPostData() {
        return new String[] {
                "doctor_id", doctorId,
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
