/*
 * Flat list adapter whose positions run headers first, then model items, then footers, with group
 * titles and footers kept as marker objects inside the item list. Each model class is mapped to a
 * G7ViewHolder subclass through setHolderForObject. getView turns a position into a header view, a
 * holder-built item view, a footer view or an EmptyView placeholder. Holders are stored on the tag
 * of each view they inflate, so a recycled convert view is reused when its holder has the right
 * class and fitObject accepts the new object. None of the mutators here notify the list, so
 * callers refresh it after changing items, headers or footers.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

import me.garsavio.matdoctor.R;

/**
 * 分组列表的结构类。
 *
 * 分组列表由 “分组头”_“分组列表”_“分组尾” 构成，见 {@link me.garsavio.G7Annotation.Adapter.G7BaseAdapter.GroupTitle} 和
 * {@link me.garsavio.G7Annotation.Adapter.G7BaseAdapter.GroupFooter}
 *
 */
public class G7BaseAdapter extends BaseAdapter {

    private static final String TAG = "Adapter";

    /**
     * Model objects plus GroupTitle and GroupFooter markers, in display order after the headers.
     */
    private ArrayList<Object> mItemList = new ArrayList<Object>();
    /**
     * Ordered pairs of (model class, holder class); the index of a pair is also the view type that
     * getItemViewType reports.
     */
    private ArrayList<Pair> mHoldersList = new ArrayList<Pair>();
    private View.OnClickListener mChildViewOnClickListener;

    private Context mContext;

    protected Context getContext() {
        return mContext;
    }

    /**
     * Null until the first getHeaders or getFooters call; clearHeaders and clearFooters set them
     * back to null, and the position math treats null as zero entries.
     */
    private ArrayList<View> mHeaders = null;
    private ArrayList<View> mFooters = null;

    public G7BaseAdapter(Context context) {
        super();
        this.mContext = context;
    }

    public ArrayList<View> getHeaders() {
        if (mHeaders == null) {
            mHeaders = new ArrayList<View>();
        }
        return mHeaders;
    }

    public ArrayList<View> getFooters() {
        if (mFooters == null) {
            mFooters = new ArrayList<View>();
        }
        return mFooters;
    }

    /**
     * 设置子view的点击事件监听器，新创建的 ViewHolder 会持有该监听器
     * @param listener OnClickListener类的实例，进行子view点击事件的处理
     */
    public void setChildViewOnClickListener(View.OnClickListener listener) {
        mChildViewOnClickListener = listener;
    }

    /**
     * 对MODEL对象设置ViewHolder
     * @param clazz
     * @param ViewHolder
     * @param <T>
     */
    public <T> void setHolderForObject(Class<T> clazz, Class<? extends G7ViewHolder<T>> ViewHolder) {
        // Removes any existing pair for exactly this class, so each class appears at most once,
        // then appends the new pair at the end; this shifts the view-type index of every pair that
        // came after the removed one down by one.
        for (int i = 0; i < mHoldersList.size(); ++i) {
            Pair<Class<?>, Class<? extends G7ViewHolder<?>>> pair = mHoldersList.get(i);
            if (pair.first.equals(clazz)) {
                mHoldersList.remove(i);
                break;
            }
        }
        mHoldersList.add(new Pair(clazz, ViewHolder));
    }

    public void addHeader(View... headers) {
        for (View view : headers) {
            getHeaders().add(view);
        }
    }

    public void addFooter(View... footers) {
        for (View view : footers) {
            getFooters().add(view);
        }
    }

    /**
     * 添加一群（或单个）对象。
     * @param objs
     *         对象数组
     */
    public void addItems(Object... objs) {
        for (Object obj : objs) {
            mItemList.add(obj);
        }
    }

    public void addAllItems(Collection<?> objs) {
        mItemList.addAll(objs);
    }

    /**
     * 基类使用分组列表来进行修饰的一组字段。
     * 分组列表会有title和footer（可选，可不升层），作为重点来显示
     */
    public static class GroupTitle {
        private String mTitle;

        public GroupTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }
    }


    /**
     * 分组列表的footer，见 {@link me.garsavio.G7Annotation.Adapter.G7BaseAdapter.GroupTitle}
     */
    public static class GroupFooter extends GroupTitle {
        public GroupFooter(String title) {
            super(title);
        }
    }

    /**
     * 添加一组对象。一组对象首先会有一个 {@link GroupTitle}，并且在结束时还会有一个
     * {@link GroupFooter}。其中的顺序是 "Title _ collection _ Footer"
     *
     * @param objs
     *         需要添加的数组
     * @param groupTitle
     *         当前组的Title，可选
     * @param groupFooter
     *         当前组的Footer，可选
     */
    public void addGroup(Collection<?> objs, String groupTitle, String groupFooter) {
        // 添加title
        if (!TextUtils.isEmpty(groupTitle)) {
            // Markers are ordinary entries in mItemList and are drawn only if a holder matches
            // their class; otherwise viewForObject returns an EmptyView for them.
            addItems(new GroupTitle(groupTitle));
        }
        // 添加数组
        addAllItems(objs);
        // 添加footer
        if (!TextUtils.isEmpty(groupFooter)) {
            // GroupFooter extends GroupTitle, so without its own holder a footer marker can match
            // a holder registered for GroupTitle, or for any other supertype, in the second pass
            // of getHolderIndexForObject.
            addItems(new GroupFooter(groupFooter));
        }
    }

    /**
     * 添加一组对象。供不需要Footer的开发者使用
     *
     * 其中的顺序是 "Title_collection"
     *
     * @param objs
     *         需要添加的数组
     * @param groupTitle
     *         当前组的Title
     */
    public void addGroup(Collection<?> objs, String groupTitle) {
        addGroup(objs, groupTitle, null);

    }

    /**
     * 删除指定的对象
     *
     * @param objs
     *            要删除的对象
     */
    public void removeItems(Object... objs) {
        for (Object obj : objs) {
            // remove(Object) drops only the first equal entry, so duplicates need one argument
            // each.
            mItemList.remove(obj);
        }
    }

    /**
     * 删除指定的一组对象
     *
     * @param objs
     *            要删除的对象数组
     */
    public void removeItems(Collection<?> objs) {
        // removeAll drops every occurrence of each equal object.
        mItemList.removeAll(objs);
    }

    /**
     * 清空对象列表
     */
    public void clearItems() {
        mItemList.clear();
    }

    /**
     * 清空Headers
     */
    public void clearHeaders() {
        // A list obtained earlier from getHeaders is no longer read after this; the next
        // getHeaders call creates a fresh, empty one.
        mHeaders = null;
    }

    /**
     * 清空Footers
     */
    public void clearFooters() {
        mFooters = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Counts headers, items and footers together; for example, 2 headers, 5 items and 1 footer
        // give 8.
        int result = mItemList.size();
        if (mHeaders != null) result += mHeaders.size();
        if (mFooters != null) result += mFooters.size();
        return result;
    }

    /**
     * 获得所有个数
     *
     * @return 分组数据中所有对象的个数
     */
    public int getItemCount() {
        return mItemList.size();
    }


    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Example with 2 headers and 3 items: position 1 becomes -1 and returns null, position 3
        // becomes 1 and returns item 1, and position 5 becomes 3, then 0, and returns footer 0.
        if (mHeaders != null) {
            position -= mHeaders.size();// 除去头文件（如果有的话）
        }
        if (position < 0) {
            return null; // 为头文件
        }

        if (mItemList.size() > position) {
            return mItemList.get(position);
        } else {
            position -= mItemList.size();
            return mFooters.get(position);// 除去对象列表和header后，为footer
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is the position counted from the first item, so header rows get negative ids.
        if (mHeaders != null) {
            position -= mHeaders.size();// 除去头文件（如果有的话）
        }
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the headers, items and footers fall through to an EmptyView; each branch
        // logs the original position at error level.
        int originalPosition = position;
        if (mHeaders != null) {
            if (position < mHeaders.size()) {
                Log.e(TAG, "header at index " + originalPosition);
                return mHeaders.get(position);
            } else {
                position -= mHeaders.size();
            }
        }
        if (position < mItemList.size()) {
            Log.e(TAG, "item at index " + originalPosition);
            return viewForObject(mItemList.get(position), convertView, parent);
        } else {
            // 属于footer
            position -= mItemList.size();
            if (mFooters != null && position < mFooters.size()) {
                Log.e(TAG, "footer at index " + originalPosition);
                return mFooters.get(position);
            } else {
                Log.e(TAG, "empty at index " + originalPosition);
                return emptyView(convertView, parent);
            }

        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // One view type per registered holder class, so registering holders changes how many types
        // ListView expects.
        return mHoldersList.size();
    }

    /* (non-Javadoc)
   * @see android.widget.BaseAdapter#getItemViewType(int)
   */
    @Override
    public int getItemViewType(int position) {
        if (mHeaders != null) {
            if (position >= mHeaders.size()) {
                position -= mHeaders.size();
            }
            else {
                // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle header
                // views as convert views.
                return -1;
            }
        }
        if (position < mItemList.size()) {
            // Uses the same index lookup as viewForObject, so the view type always matches the
            // holder class that builds the row.
            int index = getHolderIndexForObject(mItemList.get(position));
            if (index >= 0) return index;
        }
        // Footers, positions past the end and objects with no registered holder also report -1.
        return -1;
    }


    /**
     * 对于对象，得到对象对应的view
     * @param object
     * @param convertView
     * @param parent
     * @return
     */
    public View viewForObject(Object object, View convertView, ViewGroup parent) {
        //对于特定的object
        View view;
        // Objects with no matching holder get the EmptyView placeholder instead of a holder-built
        // view.
        int idx = getHolderIndexForObject(object);
        if (idx < 0) {
            // 没有对应的holder，使用空view
            view = this.emptyView(convertView, parent);
        }
        else {
            Class<? extends  G7ViewHolder> holderClazz = (Class<? extends G7ViewHolder>) mHoldersList.get(idx).second;
            G7ViewHolder holder;
            //判断tag是否相同，相同则可以复用
            view = convertView;
            if (view != null) {
                // G7ViewHolder.inflateView stores its holder under R.id.tag_first, so this tells
                // which holder class built the recycled view.
                holder = (G7ViewHolder) view.getTag(R.id.tag_first);
            }
            else {
                holder = null;
            }

            // A new holder and view are built when there is nothing to recycle or the recycled
            // view came from another holder class; the listener is set before inflateView so the
            // holder already has it while inflating.
            if (view == null || holder == null || !holder.getClass().equals(holderClazz)) {
                try {
                    holder = holderClazz.newInstance();
                    holder.setChildViewOnClickListener(mChildViewOnClickListener);
                    view = holder.inflateView(mContext, object, parent);
                } catch (Exception e) {
                    e.printStackTrace();
                    view = null;
                }
            } else // holder exists, and fit or not?
            {
                // Same holder class, but fitObject rejected this object, so a fresh holder and
                // view are built rather than reusing the old layout.
                if (!holder.fitObject(object, view)) {
                    try {
                        holder = holderClazz.newInstance();
                        holder.setChildViewOnClickListener(mChildViewOnClickListener);
                        view = holder.inflateView(mContext, object, parent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        view = null;
                    }
                }
            }

            // The holder is read back from the view's tag so that, whichever branch ran, the
            // holder bound to this view fills it; showData then calls the subclass's setData.
            holder = (G7ViewHolder) view.getTag(R.id.tag_first);
            holder.showData(mContext, object);

        }
        return view;
    }

    public View emptyView(View convertView, ViewGroup parent) {
        // The convert view is reused only when it is already an EmptyView.
        return convertView instanceof EmptyView ? convertView : new EmptyView(mContext);
    }

    public int getHolderIndexForObject(Object object) {
        // The first pass looks for an exact class match; the second pass keeps the last registered
        // class the object is assignable to. Example: with pairs for GroupTitle then Object, a
        // GroupFooter matches neither exactly, matches both in the second pass and gets index 1.
        for (int i = 0; i < mHoldersList.size(); ++i) {
            Pair<Class<?>, Class<? extends G7ViewHolder>> pair = mHoldersList.get(i);
            if (pair.first.equals(object.getClass()))
                return i;
        }

        //找不到准确的，则找到接近的
        int index = -1;
        for (int i = 0; i < mHoldersList.size(); ++i) {
            Pair<Class<?>, Class<? extends G7ViewHolder>> pair = mHoldersList.get(i);
            if (pair.first.isAssignableFrom(object.getClass()))
                index = i;
        }

        return index;
    }

    /**
     * Plain View placeholder for positions and objects that have no holder; emptyView recognises
     * it by its type so it can be reused.
     */
    public static class EmptyView extends View {
        public EmptyView(Context context) {
            super(context);
        }
    }
}
