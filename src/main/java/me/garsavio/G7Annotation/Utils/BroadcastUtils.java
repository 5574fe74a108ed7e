/*
 * Scans an object for methods annotated with BroadcastResponder and builds one BroadcastReceiver
 * plus an IntentFilter covering all their actions. p collects method/action pairs into a list that
 * the CYBroadcastReceiver already holds by reference, so the receiver sees every pair added after
 * its construction. onReceive then dispatches each incoming action to the matching methods of the
 * target.
 */
package me.garsavio.G7Annotation.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;

/**
 * @see {@link BroadcastResponder}
 */
public class BroadcastUtils {

    /**
     * Returns null when context or target is null or when no annotated method names a non-empty
     * action, so callers must check the result before registering the pair.
     */
    public static Pair<BroadcastReceiver, IntentFilter> p(Context context,
            Object target) {
        if (context == null || target == null) {
            return null;
        }
        Class<?> targetClass = target.getClass();
        List<Method> methodList = ReflectUtils.getMethods(targetClass);
        ArrayList<Pair<Method, String[]>> list = new ArrayList<Pair<Method, String[]>>();
        CYBroadcastReceiver CYBroadcastReceiver = new CYBroadcastReceiver(target, list);
        IntentFilter intentFilter = new IntentFilter();
        for (Method method : methodList) {
            BroadcastResponder mn = method.getAnnotation(BroadcastResponder.class);
            if (mn == null) continue;
            String[] actions = mn.action();
            if (actions != null && actions.length > 0) {
                list.add(new Pair<Method, String[]>(method, actions));
            }
            for (String action : actions) {
                // Empty action strings stay in the method's pair but never enter the filter.
                if (!TextUtils.isEmpty(action)) {
                    intentFilter.addAction(action);
                }
            }
        }
        return intentFilter.countActions() == 0 ? null : new Pair<BroadcastReceiver, IntentFilter>(
                CYBroadcastReceiver, intentFilter);
    }

    public static class CYBroadcastReceiver extends BroadcastReceiver {

        protected Object mResponder;
        protected ArrayList<Pair<Method, String[]>> mMethodActionsPair;

        public CYBroadcastReceiver(Object target, ArrayList<Pair<Method, String[]>> list) {
            mMethodActionsPair = list;
            mResponder = target;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMethodActionsPair == null || mResponder == null) return;
            String action = intent.getAction();
            for (Pair<Method, String[]> p : mMethodActionsPair) {
                // The break on a match only leaves the inner loop, so every method listing the
                // action is invoked, each once. Annotated methods must take (Context, Intent),
                // since that is the argument list passed; an exception thrown inside one is
                // printed and the loop moves on.
                for (String strA : p.second) {
                    if (action.equals(strA)) {
                        try {
                            p.first.setAccessible(true);
                            p.first.invoke(mResponder, context, intent);
                            break;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            break;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }// onReceive
    }
}
