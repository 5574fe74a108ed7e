/*
 * Loads an alphabetised list of items from a raw resource on a background thread and shows it
 * grouped under capital-letter headers in an indexable list. Parsed items go back to the UI thread
 * through a SafeHandler message. setState shows a loading dialog while the load runs and dismisses
 * it when a load or failure message arrives. Typing a query and pressing a search-style key, or
 * tapping an item, both go to startQuery. Subclasses supply the resource id and decide what a
 * query does.
 */
package me.garsavio.knowledge;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.IndexableListView;

import org.apache.http.util.EncodingUtils;

/**
 * Subclasses must implement getRawResource, which names the data file, and startQuery, which
 * receives the query text or the name of a tapped item.
 */
@ContentView(idStr = "fragment_drugs_list")
public abstract class SearchListFragment extends CYDoctorFragment implements AdapterView.OnItemClickListener {

    @ViewBinding(idStr = "data_listview")
    protected IndexableListView mListView;

    @ViewBinding(idStr = "drugs_edittext_query")
    protected EditText mQueryEdit;

    protected static final int MSG_LOADING = 3635;
    protected static final int MSG_DATALOAD = 3636;
    protected static final int MSG_DATAFAIL = 3637;
    /**
     * MSG_IDLE has the same value as MSG_DATALOAD, 3636. So the data-loaded message both passes
     * the idle check in the handler and matches the MSG_DATALOAD case in setState.
     */
    protected static final int MSG_IDLE = 3636;

    private SafeHandler mHandler = null;
    /**
     * Starts at 3636, so a setState call with that value before any load returns early and does
     * nothing.
     */
    private int mState = MSG_IDLE;

    public static final String LOADING = "loading";

    /**
     * The handler is created before loadOnThread starts the worker thread, so mHandler is already
     * set when the thread posts its result.
     */
    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        setupListView();
        setupEditorListener();
        setupHandler();
        loadOnThread();
    }

    private void setupListView() {
        mListView.setIndexableEnabled(true);
        mListView.setFocusable(true);
        mListView.setOnItemClickListener(this);
    }

    private void setupEditorListener() {
        mQueryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The range covers the standard IME actions search, send, next and done. A null
                // event comes from soft-keyboard actions, and ACTION_UP stops a hardware key from
                // firing the query twice.
                if (actionId >= EditorInfo.IME_ACTION_SEARCH && actionId <= EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
                    String query = v.getText().toString();
                    startQuery(query);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after startQuery.
                return false;
            }
        });
    }

    private void setupHandler() {
        mHandler = new SafeHandler(getAppContext()) {

            @Override
            public void handleMessage(Message msg) {
                int nId = msg.what;
                // Updating the state first dismisses the loading dialog before the list is built.
                // For a failure message it also shows the toast.
                setState(nId);
                if (nId == MSG_IDLE) {
                    // Group the loaded items by their capital letter
                    ArrayList<HealthItem> list = (ArrayList<HealthItem>) msg.obj;
                    // The grouping assumes items with the same capital are next to each other in
                    // the file. Each run of equal capitals becomes one group. For example,
                    // capitals A, A, B, A give groups A with two items, B with one, then a second
                    // A group with one.
                    if (list != null && list.size() > 0) {
                        LinkedList<HealthItem> tmpList = new LinkedList<HealthItem>();
                        HomoCellAdapter<HealthItem> adapter = getAdapter();
                        String capital = list.get(0).capital;
                        tmpList.add(list.get(0));
                        for (int i = 1; i < list.size(); i++) {
                            HealthItem item = list.get(i);
                            if (capital.equals(item.capital)) {
                                tmpList.add(item);
                            } else {
                                adapter.addGroup(capital, tmpList);
                                tmpList.clear();
                                tmpList.add(item);
                                capital = item.capital;
                            }
                        }

                        // The loop adds a group only when the capital changes, so the last run is
                        // still pending here and is added now.
                        if (tmpList.size() > 0) {
                            adapter.addGroup(capital, tmpList);
                        }
                        // An empty or null list skips this step, so no adapter is set and the list
                        // stays blank.
                        mListView.setAdapter(adapter);
                    }
                }
            }
        };
    }

    /**
     * Each call builds a new adapter, and its section headers get the list header background. The
     * handler calls it once per load, so groups from earlier loads are not carried over.
     */
    protected HomoCellAdapter<HealthItem> getAdapter() {
        return new HomoCellAdapter<HealthItem>(getActivity(), new KnowledgeItemViewSetter()) {
            @Override
            protected View getTitleView(String title, View convertView, ViewGroup parent) {
                View view = super.getTitleView(title, convertView, parent);
                view.setBackgroundResource(R.drawable.list_header_background);
                return view;
            };
        };
    }

    /**
     * Any exception from reading or parsing becomes MSG_DATAFAIL, which shows the failure toast
     * and dismisses the dialog.
     */
    private void loadOnThread() {
        setState(MSG_LOADING);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ArrayList<HealthItem> list = getAllItems();
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_DATALOAD, list));

                } catch (Exception e) {
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_DATAFAIL));
                }
            }
        }).start();

    }

    /**
     * The resource is read in one pass into a buffer sized by available(), decoded as UTF-8, then
     * split on single spaces. For example, "Aspirin A 1 Bromide B 2" gives 6 tokens and two items.
     * A token count that is not a multiple of 3 throws, and so does a non-numeric third token.
     */
    private ArrayList<HealthItem> getAllItems() throws Exception {
        ArrayList<HealthItem> list = new ArrayList<HealthItem>();
        InputStream is = getResources().openRawResource(getRawResource());
        byte[] buf;
        try {
            buf = new byte[is.available()];
            is.read(buf);
        } finally {
            is.close();
        }
        String allItemStr = EncodingUtils.getString(buf, "utf-8");
        // Entries are triples of name, capital and order separated by spaces
        String[] allItems = allItemStr.trim().split(" ");
        if ((allItems.length % 3) != 0) throw new IllegalStateException();
        HealthItem item = null;
        for (int i = 0; i < allItems.length; i += 3) {
            item = new HealthItem(allItems[i], allItems[i + 1], Integer.parseInt(allItems[i + 2]));
            list.add(item);
        }
        return list;
    }

    protected abstract int getRawResource();

    /**
     * Repeated calls with the current state are ignored, so the dialog is shown at most once per
     * change into MSG_LOADING.
     */
    private void setState(int nState) {
        if (mState == nState) return;
        mState = nState;
        switch (mState) {
            case MSG_LOADING:
                final ProgressDialogFragment dlg = new ProgressDialogFragment();
                dlg.setTitle(getString(R.string.loading));
                showDialog(dlg, LOADING);
                break;

            // No break here on purpose: a failure shows the toast and then falls into the
            // MSG_DATALOAD case to dismiss the loading dialog.
            case MSG_DATAFAIL:
                showToast(R.string.load_failed);
            case MSG_DATALOAD:
                dismissDialog(LOADING);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof HealthItem) {
            HealthItem item = (HealthItem) obj;
            startQuery(item.getName());
        }
    }

    protected abstract void startQuery(String query);

    /**
     * Only setViewForData fills the cell. getViewHolder returns null and setView does nothing.
     */
    protected static class KnowledgeItemViewSetter extends HomoViewSetter<HealthItem> {

        @Override
        public Object getViewHolder() {
            return null;
        }

        @Override
        public void setView(Context context, Object holder, HealthItem data) {
        }

        @Override
        public int getLayoutResId() {
            return R.layout.cell_symptoms_list;
        }

        @Override
        public void setViewForData(Context context, View view, HealthItem data) {
            // The cell layout's root view must be a TextView, or this cast throws.
            TextView textView = (TextView) view;
            textView.setText(data.getName());
        }
    }

    public static class HealthItem implements Serializable {

        private String name;
        private String capital;
        private int nameOrder;

        public HealthItem() {

        }

        /**
         * A null name or capital throws on trim. Trimming makes sure stray whitespace does not
         * split a run of equal capitals during grouping.
         */
        public HealthItem(String name, String capital, int nameOrder) {
            this.name = name.trim();
            this.capital = capital.trim();
            this.nameOrder = nameOrder;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNameOrder() {
            return nameOrder;
        }

        public void setNameOrder(int nameOrder) {
            this.nameOrder = nameOrder;
        }

        public String getCapital() {
            return capital;
        }

        public void setCapital(String capital) {
            this.capital = capital;
        }
    }

}
