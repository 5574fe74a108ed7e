/*
 * Keeps a local list of favourited problem ids and gives the superclass the URLs, parameters, item
 * type, cache settings and file name it needs to sync that list with the server. With a user, the
 * favourites list is fetched page by page. Without one, the stored ids are joined with "|" and
 * sent to look up their problems. Server results are mapped back to ids and passed to addFavord.
 * One instance is created on the first getInstance call and then reused.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.model.data.ClinicProblem;
import me.garsavio.model.datamanager.UserFavorManager40;

@SuppressLint("DefaultLocale")
public class ProblemFavorManager40 extends UserFavorManager40 {
    private static ProblemFavorManager40 instance = null;

    public static ProblemFavorManager40 getInstance(Context context) {
        if (instance == null) {
            instance = new ProblemFavorManager40(context);
        }
        return instance;
    }

    private ProblemFavorManager40(Context context) {
        super(context);
    }

    @Override
    protected String getModRequestUrl(String pid, boolean add) {
        return String.format("/api/v4/problem/favor/?problem_id=%s", pid);
    }

    @Override
    protected String[] getModRequestParams() {
        // Sends every locally stored id joined by "|", e.g. ids "12" and "34" become "12|34".
        return new String[]{"problem_id", TextUtils.join("|", this.getLocalData())};
    }

    @Override
    protected String getFetchListUrl(int start, int count, boolean hasUser) {
        // With a user, start 20 and count 10 give "?start_num=20&count=10". Without one,
        // URLEncoder turns "12|34" into "12%7C34" before it goes into the query.
        if (hasUser)
            return String.format("/api/v4/problem/favor/?start_num=%d&count=%d", start, count);
        else
            return String.format("/api/v4/problem_list/?problem_id=%s",
                    URLEncoder.encode(TextUtils.join("|", this.getLocalData())));
    }

    @Override
    protected String[] getFetchListParams(boolean hasUser) {
        if (hasUser)
            return new String[0];
        else
            return new String[]{"problem_id", TextUtils.join("|", this.getLocalData())};
    }

    @Override
    protected Class<?> getItemClass() {
        return ClinicProblem.class;
    }

    @Override
    protected boolean needForceLoad() {
        return false;
    }

    @Override
    protected int getCacheDuration() {
        return 30;
    }

    @Override
    protected void processRemoteList(List list) {
        if (list == null) {
            return;
        }

        // This unchecked cast relies on the superclass having parsed items as the ClinicProblem
        // type returned by getItemClass.
        List<ClinicProblem> problems = list;
        List<String> data = new ArrayList<String>();
        for (ClinicProblem problem : problems) {
            data.add(problem.getProblemId());
        }

        // Only ids are kept. A null list returns earlier and leaves the local data unchanged.
        addFavord(data);
    }

    @Override
    protected String getDataFileName() {
        return "ProblemFavorManager40";
    }
}
