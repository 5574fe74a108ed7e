package me.garsavio.model.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把网页链接转换为本地的
 */
public class SuperLink2Local {

    @Deprecated
    public static enum WEB_URL_TYPE {
        WEB_URL_TYPE_HOME,                  //首页
        WEB_URL_TYPE_HOME_NEWS,
        WEB_URL_TYPE_HOME_KNOWLEDGE,        //症状自查
        WEB_URL_TYPE_CLINIC_PROBLEMS,       //免费问医生
        WEB_URL_TYPE_CLINIC_DOCTOR,         //找到医生
        WEB_URL_TYPE_HEALTH_PROGRAM_TIP,    //健康计划每日小贴士
        WEB_URL_TYPE_RED_BLACK,             // 黑名单页
        WEB_URL_TYPE_DOCTOR_COMMENTS,
        WEB_URL_TYPE_NEWS_COMMENTS,
        WEB_URL_TYPE_NEWS_DETAIL,
        WEB_URL_TYPE_DOCTOR_HOME,            //专家主页
        WEB_URL_TYPE_DOWNAPP,               //下载app
    }

    /**
     * Each key is a regex anchored at the start of the path, and a value may use $1 for the rule's
     * first captured group.
     */
    private static HashMap<String, String> sUrlToLocal = null;

    static {
        sUrlToLocal = new HashMap<String, String>();

        sUrlToLocal.put("^/home", "garsavio://launch/home");
        sUrlToLocal.put("^/usercenter", "garsavio://launch/usercenter");
        sUrlToLocal.put("^/knowledge/home", "garsavio://launch/knowledge");
        sUrlToLocal.put("^/mediacenter/home", "garsavio://launch/mediacenter");
        sUrlToLocal.put("^/hospital/home", "garsavio://launch/hospital");
        sUrlToLocal.put("^/symptom_checker", "garsavio://launch/knowledge");
        sUrlToLocal.put("^/health_news", "garsavio://launch/mediacenter");

        //免费问医生
        sUrlToLocal.put("^/clinics/(\\d+)/problems", "garsavio://launch/clinics/$1/problems");
        sUrlToLocal.put("^/clinics/(\\d+)/ask", "garsavio://launch/clinics/$1/problems");

        //找到医生
        sUrlToLocal.put("^/doctor/([^/]+)/will_ask", "garsavio://launch/doctor/$1");

        //专家主页
        sUrlToLocal.put("^/webapp/doctor/([^/]+)/empty/",
                "garsavio://launch/webapp/doctor/home?doctor_id=$1");

    }

    /**
     * Compiles the expression anew on every call.
     */
    protected static Matcher matchUrl(String url, String exp) {
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(url);
        return matcher;
    }

    public static Intent getIntentFromURL(Context context, String url) {

        Intent intent = null;
        Uri uri = Uri.parse(url);
        String query = uri.getQuery();
        String localUri = "";
        String urlPath = uri.getPath();
        if (urlPath == null) {
            return null;
        }

        if (urlPath.startsWith("/webapp/")) {
            localUri = String.format("garsavio://launch%s", uri.getPath());
        }

        Set<Map.Entry<String, String>> set = sUrlToLocal.entrySet();
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        // HashMap iteration order is unspecified, so if more than one rule matched a path, which
        // one wins could vary; the loop stops at the first hit.
        while (iter.hasNext()) {

            Map.Entry<String, String> entry = iter.next();

            String rule = entry.getKey();
            String target = entry.getValue();
            if (TextUtils.isEmpty(rule) || TextUtils.isEmpty(target)) {
                continue;
            }

            // 需要生成url
            Matcher matcher = matchUrl(urlPath, rule);
            if (matcher.find()) {
                localUri = matcher.replaceAll(target);
                break;
            }
        }

        if (!TextUtils.isEmpty(localUri)) {
            intent = new Intent();

            if (!TextUtils.isEmpty(query)) {
                if (localUri.contains("?")) {
                    localUri += ("&" + query);
                } else {
                    localUri += ("?" + query);
                }
            }

            intent.setData(Uri.parse(localUri));
            // Setting the package means the Intent resolves only within this app.
            intent.setPackage(context.getPackageName());

        }

        return intent;
    }

}
