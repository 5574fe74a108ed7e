/*
 * Drives one problem conversation through the problem APIs from a six-row list: create a free
 * problem, append a user post, post a doctor reply, log in as a doctor, have the doctor take the
 * problem, and run an automatic five-round chat. mProblemId is the shared state. It can arrive as
 * intent argument f1, is replaced whenever a problem is created, and is read by the append, reply
 * and take operations when they build their requests. Outcomes appear in the title bar. The
 * automatic chat is a chain of callbacks in which each step sends the next only after the previous
 * one succeeds.
 */
package me.garsavio.matdoctor.Activities.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.askdoctor.CreateFreeProblemResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperation.WebOperationCallback;
import me.garsavio.model.network.WebOperation.WebOperationRequestResult;
import me.garsavio.model.network.weboperations.AppendProblemOperation;
import me.garsavio.model.network.weboperations.CreateFreeProblemOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;
import me.garsavio.model.utils.FormatUtils;

public class DebugMineProblemDetailActivity extends CYSupportNetworkActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Post id counter shared by createProblem and userPost; it is incremented before use, so the
     * first post gets 1.
     */
    private int mPostId;
    private int mClinicId = 1;
    /**
     * fakeChat's round counters: doctor replies so far and replies wanted.
     */
    private Integer mAnswerTimes = 0, mTotleTimes = 0;

    /**
     * Filled from intent argument f1; while it is empty, fakeChat creates a problem first.
     */
    @IntentArgs(key = "f1")
    private String mProblemId;

    @ViewBinding(idStr = "test_list")
    private ListView mLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mine_problem_detail);
        ViewBinder.bindView(this, this);
        String[] tips = new String[] { "create", "user", "doc", "login", "take", "5 post" };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, tips);
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map to positions 0 to 5 in the order of the tips array; only row 0's callback reads
        // the result, which it uses to save the new problem id.
        if (position == 0) {
            createProblem(new CommonCallback() {

                @Override
                public void operationExecutedSuccess(WebOperation operation,
                        WebOperationRequestResult result) {
                    CreateFreeProblemResult data = (CreateFreeProblemResult) result.getData();
                    mProblemId = data.problemId;
                    setTitle(mProblemId + ", success");
                }
            });
        } else if (position == 1) {
            userPost(new CommonCallback());
        } else if (position == 2) {
            docPost(new CommonCallback());
        } else if (position == 3) {
            login();
        } else if (position == 4) {
            docTakeProblem(new CommonCallback());
        } else if (position == 5) {
            fakeChat(5);
        }

    }

    /**
     * Logs in through DocMatLoginOperation with fixed credentials and no push token; on success,
     * the title shows the doc_cookie value from the doc_info preferences, with an empty string as
     * the default.
     */
    private void login() {
        WebOperationCallback callback = new WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperationRequestResult result) {
                SharedPreferences info = getSharedPreferences("doc_info", MODE_PRIVATE);
                String cookie = info.getString("doc_cookie", "");
                setTitle(cookie + ", login success");
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                setTitle("login faild");
            }
        };

        DocMatLoginOperation operation = new DocMatLoginOperation("fuke", "PASSWORD_PLACEHOLDER", null, callback);
        getScheduler().sendOperation(operation);
    }

    /**
     * Resets the counters and starts the chain. With a known problem it begins with a doctor
     * reply; otherwise it creates a problem first. Example with times 5 and an existing id: reply
     * 1, then a user post and a reply in turn until mAnswerTimes reaches 5, giving five replies
     * and four user posts.
     */
    private void fakeChat(int times) {
        mAnswerTimes = 0;
        mTotleTimes = times;
        if (TextUtils.isEmpty(mProblemId)) {
            createProblem(createChatCallback);
        } else {
            docPost(docChatCallback);
        }
    }

    /**
     * Stores the id of the newly created problem, then starts the replies; a failure at any step
     * falls back to CommonCallback and ends the chain.
     */
    WebOperationCallback createChatCallback = new CommonCallback() {

        @Override
        public void operationExecutedSuccess(WebOperation operation,
                WebOperationRequestResult result) {
            CreateFreeProblemResult data = (CreateFreeProblemResult) result.getData();
            mProblemId = data.problemId;
            docPost(docChatCallback);
        }
    };

    WebOperationCallback docChatCallback = new CommonCallback() {

        @Override
        public void operationExecutedSuccess(WebOperation operation,
                WebOperationRequestResult result) {
            // Counts the reply, waits one second, and asks for a user post only while fewer than
            // mTotleTimes replies exist, so the chain ends after the last reply.
            mAnswerTimes++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mAnswerTimes < mTotleTimes)
                userPost(userChatCallback);
        }
    };

    WebOperationCallback userChatCallback = new CommonCallback() {

        @Override
        public void operationExecutedSuccess(WebOperation operation,
                WebOperationRequestResult result) {
            // Waits one second after a user post, then sends the next doctor reply.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            docPost(docChatCallback);
        }
    };

    /**
     * Current time as yy-MM-dd HH:mm:ss; it is the text of every test post, so two posts made in
     * the same second carry the same text.
     */
    private String getCurTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

        // 获取当前时间

        Date curDate = new Date(System.currentTimeMillis());

        // 将时间转化成字符串

        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Sends a new free problem holding one text post with the next post id; the callback receives
     * a CreateFreeProblemResult.
     */
    private void createProblem(WebOperationCallback callback) {
        ArrayList<ProblemPost> posts = new ArrayList<ProblemPost>();
        mPostId++;
        ProblemPost postItem = LocalProblemPost.LocaltProblemTextPost(getCurTime(),
                mPostId);
        posts.add(postItem);
        WebOperation operation = new CreateFreeProblemOperation(null, posts, false, callback);
        getScheduler().sendOperation(operation);
    }

    private void docTakeProblem(WebOperationCallback callback) {
        DocTakeProblemOperation operation = new DocTakeProblemOperation(callback);
        getScheduler().sendOperation(operation);
    }

    private void docPost(WebOperationCallback callback) {
        DocPostOperation operation = new DocPostOperation(getCurTime(), callback);
        getScheduler().sendOperation(operation);
    }

    /**
     * Appends one text post with the next post id to the problem in mProblemId.
     */
    private void userPost(WebOperationCallback callback) {
        ArrayList<ProblemPost> posts = new ArrayList<ProblemPost>();
        mPostId++;
        ProblemPost postItem = LocalProblemPost.LocaltProblemTextPost(getCurTime(),
                mPostId);
        posts.add(postItem);
        AppendProblemOperation operation = new AppendProblemOperation(mProblemId, posts, callback);
        getScheduler().sendOperation(operation);
    }

    // 抢题
    private class DocTakeProblemOperation extends WebGetOperation {

        public DocTakeProblemOperation(WebOperationCallback callback) {
            super(callback);
        }

        @Override
        public String buildUrlQuery() {
            // mProblemId is read when the query is built, so the id current at that moment is
            // used.
            String query = "/api/clinic/problem/%s/assign/";
            query = String.format(query, mProblemId);
            return query;
        }

        @Override
        protected WebOperationRequestResult parseResponseString(Context context, String content) {
            // The response is not parsed; the callbacks used with this operation do not read the
            // result.
            return null;
        }

    }

    // 医生回复
    private class DocPostOperation extends WebPostOperation {

        @Override
        public String buildUrlQuery() {
            String query = "/api/problem/%s/content/creation/";
            query = String.format(query, mProblemId);
            return query;
        }

        private String mContent;

        public DocPostOperation(String content, WebOperationCallback callback) {
            super(callback);
            mContent = content;
        }

        @Override
        protected String[] getPostData() {
            // A single text post whose id is mAnswerTimes, formatted by FormatUtils and sent as
            // the flat key, value pairs doctor=1 and content.
            ArrayList<ProblemPost> posts = new ArrayList<ProblemPost>();
            ProblemPost postItem = LocalProblemPost.LocaltProblemTextPost(mContent,
                    mAnswerTimes);
            posts.add(postItem);
            String content = FormatUtils.generatePostContent(posts, null);
            return new String[] { "doctor", "1", "content", content };
        }

        @Override
        protected WebOperationRequestResult parseResponseString(Context context, String content) {
            return null;
        }
    }

    private class CommonCallback implements WebOperationCallback {

        @Override
        public void operationExecutedSuccess(WebOperation operation,
                WebOperationRequestResult result) {

            // The title is the runtime class's simple name plus a suffix; for the anonymous
            // subclasses above, that name is empty in Java, so only the suffix shows.
            setTitle(getClass().getSimpleName() + "success");
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            setTitle(getClass().getSimpleName() + "faild");
        }
    }

    private class DocMatLoginOperation extends MatLoginOperation {

        public DocMatLoginOperation(String userName, String pwd, String pushToken,
                WebOperationCallback callback) {
            super(userName, pwd, pushToken, callback);
        }

        @Override
        protected String[] getPostData() {
            // 如果登录接口后面加上is_doctor=1，说明是医生登录

            String[] params = super.getPostData();
            // Copies the parent's entries two slots along and puts is_doctor and 1 in front; for
            // example, four parent entries become six, with the originals at indexes 2 to 5.
            String[] postData = new String[params.length + 2];
            System.arraycopy(params, 0, postData, 2, params.length);
            postData[0] = "is_doctor";
            postData[1] = "1";
            return postData;
        }

    }
}
