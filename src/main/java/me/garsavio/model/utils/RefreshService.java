/*
 * Holds one-shot refresh flags in a static set shared across the process. setRefresh raises the
 * flag for a key, and isRefresh reports and clears it, so a second isRefresh call returns false
 * until setRefresh runs again.
 */
package me.garsavio.model.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * 刷新服务
 */
public class RefreshService {

    public static enum Key {
        HEALTH_PROGRAM_LIST,
        HEALTH_PROGRAM_TIP,
        PATIENT_PROFILE_LIST,
        COMMENT_NICKNAME,
        USER_CENTER
    }

    /**
     * Because this is a set, repeated setRefresh calls for a key still yield only a single true.
     */
    private static final Set<Key> mRefreshMap = new HashSet<Key>();

    /**
     * 检查是否符合刷新需求
     *
     * @param key 刷新标志
     * @return 满足返回true，否则返回false
     */
    public static boolean isRefresh(Key key) {
        boolean result = mRefreshMap.contains(key);
        if (result) {
            mRefreshMap.remove(key);
        }
        return result;
    }

    /**
     * 设置刷新
     *
     * @param key 刷新标志
     */
    public static void setRefresh(Key key) {
        mRefreshMap.add(key);
    }

}
