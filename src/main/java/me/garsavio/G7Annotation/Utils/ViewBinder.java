package me.garsavio.G7Annotation.Utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.garsavio.G7Annotation.Annotation.ViewBinding;

/**
 * Fills the @ViewBinding fields of a target, those of its superclasses and private ones included,
 * with the views (or support Fragments) found by id under a root.
 */
public class ViewBinder {

    /**
     * Views are looked up in the whole window of the activity.
     */
    public static void bindView(Activity root, Object target) {
        bind(root, null, target);
    }

    public static void bindView(View root, Object target) {
        bind(null, root, target);
    }

    /**
     * A field whose view or fragment is not found keeps its value, so a rebind after the layout
     * changed does not clear fields bound earlier.
     */
    private static void bind(Activity activity, View rootView, Object target) {
        if (target == null || (activity == null && rootView == null)) {
            return;
        }
        Context context = activity != null ? activity : rootView.getContext();
        for (Field field : ReflectUtils.getFields(target.getClass())) {
            ViewBinding binding = field.getAnnotation(ViewBinding.class);
            if (binding == null) {
                continue;
            }
            int id = resolveId(context, binding.id(), binding.idStr());
            if (id == 0) {
                continue;
            }
            Object value;
            if (Fragment.class.isAssignableFrom(field.getType())) {
                value = findFragment(context, target, id);
            } else {
                View view = activity != null ? activity.findViewById(id) : rootView.findViewById(id);
                if (view != null && !TextUtils.isEmpty(binding.click())) {
                    bindClick(view, target, binding.click());
                }
                value = view;
            }
            if (value == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, value);
            } catch (IllegalAccessException e) {
                LogUtils.debug(e);
            }
        }
    }

    /**
     * A non-zero id wins; otherwise the name is looked up as an "id" resource, 0 when unknown.
     */
    static int resolveId(Context context, int id, String idStr) {
        if (id != 0 || TextUtils.isEmpty(idStr)) {
            return id;
        }
        return context.getResources().getIdentifier(idStr, "id", context.getPackageName());
    }

    /**
     * A fragment target looks in its child fragment manager, then in its own; anything else (and a
     * fragment that found nothing) in the support fragment manager of the activity.
     */
    private static Fragment findFragment(Context context, Object target, int id) {
        Fragment found = null;
        if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            if (fragment.getHost() != null) {
                found = fragment.getChildFragmentManager().findFragmentById(id);
            }
            FragmentManager manager = fragment.getFragmentManager();
            if (found == null && manager != null) {
                found = manager.findFragmentById(id);
            }
        }
        if (found == null && context instanceof FragmentActivity) {
            found = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(id);
        }
        return found;
    }

    /**
     * Wires the target's method of that name taking one View as the view's click listener. Nothing
     * is wired when no such method exists, nor on an AdapterView, which refuses click listeners.
     */
    private static void bindClick(View view, final Object target, String methodName) {
        if (view instanceof AdapterView) {
            return;
        }
        Method method = null;
        for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(methodName, View.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (method != null) {
            view.setOnClickListener(new MethodClickListener(target, method));
        }
    }

    /**
     * Calls method(view) on target; an exception thrown by the method is rethrown.
     */
    static class MethodClickListener implements View.OnClickListener {
        private final Object mTarget;
        private final Method mMethod;

        MethodClickListener(Object target, Method method) {
            mTarget = target;
            mMethod = method;
            mMethod.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            try {
                mMethod.invoke(mTarget, v);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}
