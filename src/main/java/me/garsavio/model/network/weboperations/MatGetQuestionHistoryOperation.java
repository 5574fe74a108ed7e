/*
 * Fetches a user's question records from the MAT service and converts them to the app's problem
 * models. getRequestData sends MSG_GET_QUESTION_RECORD_REQ with the current user's name, adding
 * questionID when a problem id is given. MatOperation parses the reply into QuestionHistory, and
 * parseResponseString reshapes it according to mClazz. The result is a UserProblem list sorted
 * newest first, a single ProblemDetail, or the raw QuestionHistory when mClazz is null or any
 * other class.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.data.mat.Question;
import me.garsavio.model.user.User;

public class MatGetQuestionHistoryOperation extends MatOperation {

    /**
     * Compared with equals, so a subclass of UserProblem or ProblemDetail gets the raw
     * QuestionHistory instead.
     */
    public Class<?> mClazz;
    private String problemId;

    public MatGetQuestionHistoryOperation(String problemId, Class<?> clazz, WebOperationCallback callback) {
        super(callback);
        this.problemId = problemId;

        mClazz = clazz;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String content) {
        WebOperationRequestResult result = super.parseResponseString(context, content);
        QuestionHistory data = (QuestionHistory) result.getData();
        if(mClazz != null) {
            if (mClazz.equals(UserProblem.class)) {
                LinkedList<UserProblem> problemList = new LinkedList<UserProblem>();
                // A null questionList still yields an empty list, not null, and null entries are
                // skipped.
                if(data.questionList!=null) {
                    for (Question q : data.questionList) {
                        if (q != null) {
                            problemList.add(q.toUserProblem());
                        }
                    }
                    // 按创建时间倒序排序
                    Collections.sort(problemList, new Comparator<UserProblem>() {
                        @Override
                        public int compare(UserProblem lhs, UserProblem rhs) {
                            return rhs.mCreatedTime.compareTo(lhs.getCreatedTime());
                        }
                    });
                }
                result = new WebOperationRequestResult(problemList);
            } else if (mClazz.equals(ProblemDetail.class)) {
                ProblemDetail problemDetail = new ProblemDetail();
                // Only the first non-null question is converted; if there is none, an empty
                // ProblemDetail is returned, never null.
                if (data.questionList != null && data.questionList.size() > 0) {
                    for (int i = 0; i < data.questionList.size(); i++) {
                        if(data.questionList.get(i) != null) {
                            problemDetail = data.questionList.get(i).toProblemDetail();
                            break;
                        }
                    }
                }
                result = new WebOperationRequestResult(problemDetail);
            }
        }
        return result;
    }

    @Override
    protected String getRequestData() {
        String requestData = "";
        // With no problem id the message carries only userName.
        if(!TextUtils.isEmpty(problemId)){
            requestData  = format2MatJsonString("MSG_GET_QUESTION_RECORD_REQ", new Object[]{
                    "userName", User.getUser(context).getUsername(),
                    "questionID", problemId});
        }else{
            requestData  = format2MatJsonString("MSG_GET_QUESTION_RECORD_REQ", new Object[]{
                    "userName", User.getUser(context).getUsername()});
        }

        return requestData;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new QuestionHistory();
    }

    public static class QuestionHistory extends MatResonseJsonObject {
        @JSONDict(key = "questionList") public ArrayList<Question> questionList;
    }
}
