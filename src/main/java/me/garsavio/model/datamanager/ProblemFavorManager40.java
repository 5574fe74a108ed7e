/*
 * Supplies the problem-specific requests for the generic favourites logic in UserFavorManager40,
 * which holds the favourited problem IDs as local data. It builds the URLs and parameters for
 * changing favourites and for fetching the list, and names ClinicProblem as the item type. Fetched
 * problems are fed back into the local ID record through addFavord.
 */
package me.garsavio.model.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.model.data.ClinicProblem;

/**
 * 问题收藏管理器
 */
@SuppressLint("DefaultLocale")
public class ProblemFavorManager40 extends UserFavorManager40 {
    /**
     * Created on the first getInstance call, using that call's context.
     */
    private static ProblemFavorManager40 sInstance = null;

    public static ProblemFavorManager40 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProblemFavorManager40(context);
        }
        return sInstance;
    }

    private ProblemFavorManager40(Context con) {
        super(con);
    }

    @Override
    protected String getModRequestUrl(String localId, boolean addOrRemove) {
        // Adding and removing use the same URL, so addOrRemove does not change the result.
        if (addOrRemove) {
            return String.format("/api/v4/problem/favor/?problem_id=%s", localId);
        } else {
            return String.format("/api/v4/problem/favor/?problem_id=%s", localId);
        }
    }

    @Override
    protected String[] getModRequestParams() {
        // All local IDs are joined with "|". For example, IDs 12 and 34 become "12|34".
        String problemIdStr = TextUtils.join("|", getLocalData());
        return new String[] { "problem_id", problemIdStr };
    }

    @Override
    protected String getFetchListUrl(int start, int size, boolean forceLoad) {
        // A forced load pages the server's favourites with start and count. Otherwise the details
        // of the locally stored IDs are requested, with the joined string URL-encoded so that "|"
        // survives in the query.
        if (forceLoad) {
            return String.format("/api/v4/problem/favor/?start_num=%d&count=%d", start, size);
        } else {
            String problemIdStr = TextUtils.join("|", getLocalData());
            return String.format("/api/v4/problem_list/?problem_id=%s", URLEncoder.encode(problemIdStr));
        }
    }

    @Override
    protected String[] getFetchListParams(boolean forceLoad) {
        if (forceLoad) {
            // A forced load carries everything in its URL, so it sends no extra parameters.
            return new String[0];
        } else {
            String problemIdStr = TextUtils.join("|", getLocalData());
            return new String[] { "problem_id", problemIdStr };
        }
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
        // The list must contain ClinicProblem items, because of the unchecked cast. Their IDs are
        // passed to addFavord so the local record reflects what the server returned.
        if (list != null) {
            List<ClinicProblem> clinicProblems = (List<ClinicProblem>)list;

            // 刷新本地的id记录
            List<String> problemIdList = new ArrayList<String>();
            for (ClinicProblem cp : clinicProblems) {
                problemIdList.add(cp.getProblemId());
            }
            addFavord(problemIdList);
        }
    }

    @Override
    protected String getDataFileName() {
        return "ProblemFavorManager40";
    }

}
