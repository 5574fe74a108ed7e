package me.garsavio.matdoctor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.view.GarsavioActionBar;

import static org.junit.Assert.assertTrue;

/**
 * Every layout inflates, and every view the code binds (@ViewBinding, @ClickResponder) is found, of
 * the class its field names, in a layout its class is bound against. The bindings and the layouts
 * are read from the compiled classes at test time: a class's @ContentView (inherited ones
 * included) and the layouts the bytecode of its source file names with R.layout.x, and those of its
 * superclasses' files (a view holder is bound against the cell its adapter or view setter
 * inflates, a screen also against the headers and dialogs it inflates and binds).
 */
public class LayoutsTest extends AppTestCase {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final Resources res = context.getResources();
    private final Map<Integer, View> inflated = new HashMap<>();

    @Test
    public void everyLayoutInflatesWithTheFragmentsItNames() {
        Map<String, List<String>> gaps = new TreeMap<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                inflate(res.getIdentifier(name, "layout", context.getPackageName()));
            } catch (RuntimeException e) {
                gap(gaps, name, rootCause(e).toString());
            }
        }
        assertNoGaps(gaps);
    }

    @Test
    public void everyBoundViewIsInALayoutOfItsClass() throws Exception {
        Map<String, File> classFiles = appClassFiles();
        Map<String, Set<Integer>> namedByFile = new HashMap<>();
        for (Map.Entry<String, File> e : classFiles.entrySet()) {
            namedByFile.computeIfAbsent(e.getKey().split("\\$")[0], k -> new LinkedHashSet<>())
                    .addAll(layoutConstants(e.getValue()));
        }
        Map<String, List<String>> gaps = new TreeMap<>();
        for (String name : classFiles.keySet()) {
            Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
            if (Modifier.isAbstract(cls.getModifiers()) || cls.isInterface()) {
                continue; // bound through its concrete subclasses
            }
            ContentView cv = cls.getAnnotation(ContentView.class);
            int content = cv == null ? 0 : cv.id() != 0 ? cv.id()
                    : res.getIdentifier(cv.idStr(), "layout", context.getPackageName());
            if (cv != null && content == 0) {
                gap(gaps, name, "@ContentView names no layout: " + cv.idStr());
            }
            List<Binding> bindings = bindingsOf(cls);
            if (bindings.isEmpty()) {
                continue;
            }
            Map<String, View> roots = new LinkedHashMap<>();
            for (int layout : layoutsOf(cls, content, namedByFile)) {
                try {
                    roots.put(res.getResourceEntryName(layout), inflate(layout));
                } catch (RuntimeException e) {
                    gap(gaps, name, res.getResourceEntryName(layout) + " does not inflate");
                }
            }
            if (roots.isEmpty()) {
                gap(gaps, name, "binds views but names no layout");
            }
            for (Binding b : bindings) {
                check(b, roots, gaps, name);
            }
            // CYDoctorActivity40 builds its GarsavioActionBar on the action_bar view of its own
            // layout, when the layout has one.
            View actionBar = content == 0 ? null : inflate(content).findViewById(R.id.action_bar);
            if (CYDoctorActivity40.class.isAssignableFrom(cls) && actionBar != null) {
                for (Binding b : bindingsOf(GarsavioActionBar.class)) {
                    check(b, Collections.singletonMap("action_bar", actionBar), gaps, name);
                }
            }
        }
        assertNoGaps(gaps);
    }

    /** A view the code binds: the field (or click method) and the id it names. */
    private static final class Binding {
        final String where;
        final int id;
        final String idName;
        final Class<?> type;

        Binding(String where, int id, String idName, Class<?> type) {
            this.where = where;
            this.id = id;
            this.idName = idName;
            this.type = type;
        }
    }

    private List<Binding> bindingsOf(Class<?> cls) {
        List<Binding> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewBinding vb = f.getAnnotation(ViewBinding.class);
                if (vb != null && !madeInCode(f)) {
                    out.add(binding(c.getSimpleName() + "." + f.getName(), vb.id(), vb.idStr(), f.getType()));
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                ClickResponder cr = m.getAnnotation(ClickResponder.class);
                if (cr == null) {
                    continue;
                }
                for (int id : cr.id()) {
                    out.add(binding(c.getSimpleName() + "." + m.getName() + "()", id, "", View.class));
                }
                for (String idStr : cr.idStr()) {
                    out.add(binding(c.getSimpleName() + "." + m.getName() + "()", 0, idStr, View.class));
                }
            }
        }
        return out;
    }

    /**
     * The two NumberPickerDialogs make their "container" LinearLayout in code and bind against it,
     * where nothing has that id: the field keeps the layout they made.
     */
    private static boolean madeInCode(Field f) {
        return f.getName().equals("mPickerContainerLayout")
                && (f.getDeclaringClass() == me.garsavio.base.dialog.NumberPickerDialog.class
                || f.getDeclaringClass() == me.garsavio.ehr.EHRWidget.NumberPickerDialog.class);
    }

    private Binding binding(String where, int id, String idStr, Class<?> type) {
        if (id != 0) {
            return new Binding(where, id, res.getResourceEntryName(id), type);
        }
        return new Binding(where, res.getIdentifier(idStr, "id", context.getPackageName()), idStr, type);
    }

    /**
     * The layouts a class is bound against: its content view (0 for none) and every layout named
     * in its source file (its top-level class and the classes nested in it) and in those of its
     * superclasses.
     */
    private Set<Integer> layoutsOf(Class<?> cls, int content, Map<String, Set<Integer>> namedByFile) {
        Set<Integer> layouts = new LinkedHashSet<>();
        if (content != 0) {
            layouts.add(content);
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Set<Integer> named = namedByFile.get(c.getName().split("\\$")[0]);
            if (named != null) {
                layouts.addAll(named);
            }
        }
        // The support action bar's custom view that CYSupportActivity.getCYSupportActionBar sets
        // (view_action_bar) is in the activity's window, and GarsavioActionBar is bound against it.
        if (CYSupportActivity.class.isAssignableFrom(cls) || GarsavioActionBar.class.isAssignableFrom(cls)) {
            layouts.add(R.layout.view_action_bar);
        }
        return layouts;
    }

    /** A gap unless the binding's id is a view (or <fragment>) of a fitting class under one of the roots. */
    private static void check(Binding b, Map<String, View> roots, Map<String, List<String>> gaps, String where) {
        if (b.id == 0) {
            gap(gaps, where, b.where + ": no id named " + b.idName);
            return;
        }
        List<String> misfits = new ArrayList<>();
        for (Map.Entry<String, View> root : roots.entrySet()) {
            View found = root.getValue().findViewById(b.id);
            if (found == null) {
                continue;
            }
            Class<?> actual = found instanceof FragmentTag ? ((FragmentTag) found).fragmentClass : found.getClass();
            if (b.type.isAssignableFrom(actual)) {
                return;
            }
            misfits.add(root.getKey() + " has " + actual.getSimpleName());
        }
        gap(gaps, where, b.where + ": " + b.idName + " (" + b.type.getSimpleName() + ") "
                + (misfits.isEmpty() ? "in none of " + roots.keySet() : String.join(", ", misfits)));
    }

    /** A <fragment> tag stands as this view, keeping its id and the class it names. */
    private static final class FragmentTag extends FrameLayout {
        final Class<?> fragmentClass;

        FragmentTag(Context context, Class<?> fragmentClass) {
            super(context);
            this.fragmentClass = fragmentClass;
        }
    }

    private View inflate(int layout) {
        View v = inflated.get(layout);
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
            inflater.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                    return onCreateView(name, ctx, attrs);
                }

                @Override
                public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                    return "fragment".equals(name) ? fragmentTag(ctx, attrs) : null;
                }
            });
            FrameLayout parent = new FrameLayout(context);
            // a <merge> layout goes into a parent, as the custom views that inflate it do
            v = inflater.inflate(layout, parent, isMerge(layout));
            inflated.put(layout, v);
        }
        return v;
    }

    private boolean isMerge(int layout) {
        try (XmlResourceParser parser = res.getLayout(layout)) {
            while (parser.next() != XmlPullParser.START_TAG) {
                // skip to the root element
            }
            return "merge".equals(parser.getName());
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View fragmentTag(Context ctx, AttributeSet attrs) {
        String className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        if (className == null) {
            className = attrs.getAttributeValue(null, "class");
        }
        Class<?> cls;
        try {
            cls = Class.forName(className, false, LayoutsTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("<fragment> names no class: " + className);
        }
        if (!Fragment.class.isAssignableFrom(cls)) {
            throw new IllegalStateException("<fragment> " + className + " is not a support Fragment");
        }
        FragmentTag tag = new FragmentTag(ctx, cls);
        tag.setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", View.NO_ID));
        return tag;
    }

    /** The layout ids among the int constants of a class file's constant pool. */
    private Set<Integer> layoutConstants(File classFile) throws IOException {
        Set<Integer> out = new LinkedHashSet<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(classFile))) {
            in.skipBytes(8); // magic, minor and major version
            int count = in.readUnsignedShort();
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: // Utf8
                        in.skipBytes(in.readUnsignedShort());
                        break;
                    case 3: // Integer
                        int value = in.readInt();
                        if ((value >>> 24) == 0x7f && isLayout(value)) {
                            out.add(value);
                        }
                        break;
                    case 5: case 6: // Long, Double take two entries
                        in.skipBytes(8);
                        i++;
                        break;
                    case 7: case 8: case 16: case 19: case 20: // Class, String, MethodType, Module, Package
                        in.skipBytes(2);
                        break;
                    case 15: // MethodHandle
                        in.skipBytes(3);
                        break;
                    default: // Float, the refs, NameAndType, (Invoke)Dynamic
                        in.skipBytes(4);
                }
            }
        }
        return out;
    }

    private boolean isLayout(int id) {
        try {
            return "layout".equals(res.getResourceTypeName(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /** The app's classes by name, from the class path directory that holds them. */
    private static Map<String, File> appClassFiles() throws Exception {
        File rClass = new File(LayoutsTest.class.getClassLoader().getResource("me/garsavio/matdoctor/R.class").toURI());
        Map<String, File> out = new TreeMap<>();
        collect(rClass.getParentFile().getParentFile(), "me.garsavio.", out);
        return out;
    }

    private static void collect(File dir, String pkg, Map<String, File> out) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                collect(f, pkg + f.getName() + ".", out);
            } else if (f.getName().endsWith(".class")) {
                out.put(pkg + f.getName().replace(".class", ""), f);
            }
        }
    }

    private static void gap(Map<String, List<String>> gaps, String where, String what) {
        gaps.computeIfAbsent(where, k -> new ArrayList<>()).add(what);
    }

    private static void assertNoGaps(Map<String, List<String>> gaps) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : gaps.entrySet()) {
            sb.append('\n').append(e.getKey());
            for (String g : e.getValue()) {
                sb.append("\n    ").append(g);
            }
        }
        assertTrue(gaps.size() + " with gaps:" + sb, gaps.isEmpty());
    }

    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
