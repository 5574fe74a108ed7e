package me.garsavio.G7Annotation.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Navigator.NV;

/**
 * Wires the @ClickResponder methods of a target, those of its superclasses and private ones
 * included, as click listeners of the views they name. p, bindClicks and bindClickResponders are
 * the same operation.
 */
public class ClickUtils {

    /**
     * Views are looked up in the whole window of the activity.
     */
    public static void p(Activity root, Object target) {
        bind(root, null, target);
    }

    public static void p(View root, Object target) {
        bind(null, root, target);
    }

    public static void bindClicks(View root, Object target) {
        bind(null, root, target);
    }

    public static void bindClickResponders(View root, Object target) {
        bind(null, root, target);
    }

    /**
     * A click on the view opens the activity handling action.
     */
    public static void c(final Activity activity, int viewId, final String action, final Object... extras) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NV.o(activity, action, extras);
                }
            });
        }
    }

    /**
     * A click on the view opens cls with the given extras (key, value, ...).
     */
    public static void c(final Activity activity, int viewId, final Class<?> cls, final Object... extras) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NV.o(activity, cls, extras);
                }
            });
        }
    }

    /**
     * Subclass methods come first; a superclass method that an annotated subclass method overrides
     * is skipped, so each view gets one listener. Views that are not found are skipped.
     */
    private static void bind(Activity activity, View rootView, Object target) {
        if (target == null || (activity == null && rootView == null)) {
            return;
        }
        Context context = activity != null ? activity : rootView.getContext();
        Set<String> wired = new HashSet<String>();
        for (Method method : ReflectUtils.getMethods(target.getClass())) {
            ClickResponder responder = method.getAnnotation(ClickResponder.class);
            if (responder == null) {
                continue;
            }
            String signature = method.getName() + Arrays.toString(method.getParameterTypes());
            if (!Modifier.isPrivate(method.getModifiers()) && !wired.add(signature)) {
                continue;
            }
            View.OnClickListener listener = null;
            for (int id : responder.id()) {
                listener = setListener(activity, rootView, id, target, method, listener);
            }
            for (String idStr : responder.idStr()) {
                int id = ViewBinder.resolveId(context, 0, idStr);
                listener = setListener(activity, rootView, id, target, method, listener);
            }
        }
    }

    private static View.OnClickListener setListener(Activity activity, View rootView, int id,
            Object target, Method method, View.OnClickListener listener) {
        if (id == 0) {
            return listener;
        }
        View view = activity != null ? activity.findViewById(id) : rootView.findViewById(id);
        if (view != null) {
            if (listener == null) {
                listener = new ViewBinder.MethodClickListener(target, method);
            }
            view.setOnClickListener(listener);
        }
        return listener;
    }
}
