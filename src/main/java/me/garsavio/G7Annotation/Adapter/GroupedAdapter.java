/*
 * Sectioned list adapter that stores its data as an ordered list of groups, each with an optional
 * title row, its items and an optional footer row. ListGroups turns a flat list position into a
 * group and an offset by walking the groups and subtracting each group's row count, and ListGroup
 * turns that offset into the title, the footer or an item. getView uses isTitle and isFooter to
 * send a position to getTitleView, getFooterView or the subclass's getItemView, and title and
 * footer rows are reported as disabled.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.matdoctor.R;

/**
 * 分组列表的结构类。
 *
 * 分组列表由 “分组头”_“分组列表”_“分组尾” 构成
 *
 * @param <T>
 *         任意类对象
 */
@Deprecated
public abstract class GroupedAdapter<T> extends BaseListAdapter {

    /**
     * Subclasses can change this directly, but such changes are not followed by any notification.
     */
    protected ListGroups<T> items = new ListGroups<>();

    public GroupedAdapter(Context context) {
        super(context);
    }

    /**
     * 为当前列表添加一组分组列表。
     *
     * @param title
     *         分组的title
     * @param items
     *         分组条目。类型为T的泛型类
     * @param tag
     *         分组的tag
     */
    public void addGroup(String title, List<T> items, Object tag) {
        this.items.addGroup(title, items, tag);
        // addGroup, addSingle, removeGroupAt and clear notify the list here. setItem does
        // not.
        notifyDataSetInvalidated();
    }

    /**
     * 为当前列表添加一组分组列表。
     *
     * @param title
     *         分组的title
     * @param items
     *         分组条目。类型为T的泛型类
     */
    public void addGroup(String title, List<T> items) {
        this.items.addGroup(title, items);
        notifyDataSetInvalidated();
    }

    /**
     * 为当前列表添加一组分组分组列表。
     *
     * @param title
     *         分组的title
     * @param footer
     *         分组的footer
     * @param items
     *         分组条目。类型为T的泛型类
     * @param tag
     *         分组的tag
     */
    public void addGroup(String title, String footer, List<T> items, Object tag) {
        this.items.addGroup(title, footer, items, tag);
        notifyDataSetInvalidated();
    }

    /**
     * 为当前列表添加一组分组列表。
     *
     * @param title
     *         分组的title
     * @param footer
     *         分组的footer
     * @param items
     *         分组条目。类型为T的泛型类
     */
    public void addGroup(String title, String footer, List<T> items) {
        this.items.addGroup(title, footer, items);
        notifyDataSetInvalidated();
    }

    /**
     * 添加单个数据，并可以标记该数据所在分组
     *
     * @param title
     *         分组头
     * @param footer
     *         分组尾
     * @param item
     *         数据
     * @param tag
     *         数据所在分组的tag
     */
    public void addSingle(String title, String footer, T item, Object tag) {

        ArrayList<T> items = new ArrayList<>();
        items.add(item);
        // Wraps the single item in a one-element group; with both a title and a footer it takes up
        // three rows.
        this.items.addGroup(title, footer, items, tag);
        notifyDataSetInvalidated();
    }

    /**
     * 添加单个数据
     *
     * @param title
     *         分组头
     * @param footer
     *         分组尾
     * @param item
     *         数据
     */
    public void addSingle(String title, String footer, T item) {

        ArrayList<T> items = new ArrayList<>();
        items.add(item);
        this.items.addGroup(title, footer, items);
        notifyDataSetInvalidated();
    }

    /**
     * 获得分组个数
     *
     * @return
     *         分组个数
     */
    public int getGroupCount() {
        return this.items.getGroupCount();
    }

    /**
     * 删除分组
     *
     * @param position
     *         分组索引
     */
    public void removeGroupAt(int position) {
        // A notification is sent here, like addGroup.
        this.items.removeGroupAt(position);
        notifyDataSetInvalidated();
    }

    /**
     * 获得指定分组内的数据
     *
     * @param groupId
     *         分组索引
     * @return
     *         分组内对象列表
     */
    public List<T> getGroupItems(int groupId) {
        // Returns the group's own list, which is a copy made when the group was added, so edits to
        // it change what the adapter shows without a notification; it is null if the group was
        // added with null items.
        return this.items.groups.get(groupId).items;
    }

    /**
     * 获得symbol位置所在的groupId
     *
     * @param symbol
     * @return
     */
    public int getGroupId(int symbol) {
        // Example: with groups of 3 and 4 rows, position 2 maps to group 0, position 3 to group 1,
        // and position 7 to -1.
        return items.findGroup(symbol);
    }

    /**
     * 获得分组所对应的tag
     *
     * @param groupId
     *         组索引
     * @return
     *         组对应的tag
     */
    public Object getGroupTag(int groupId) {
        return this.items.getGroup(groupId).tag;
    }

    /**
     * 获得所有的分组
     *
     * @return 分组的字符串数组
     */
    public String[] getGroups() {
        String[] groups = new String[items.getGroupCount()];
        for (int i = 0; i < items.getGroupCount(); i++)
            groups[i] = items.getGroup(i).title == null ? "" : items.getGroup(i).title;
        return groups;
    }

    /**
     * 获得某组的起始位置
     *
     * @param groupId
     *         组id
     * @return 该组的起始位置
     */
    public int getPositionForSection(int groupId) {
        // Sums the row counts of the groups before groupId, titles and footers included. Example:
        // with counts 3 and 4, group 0 starts at 0 and group 1 at 3; an id at or past the group
        // count returns the total row count, 7.
        int index = 0;
        for (int i = 0; i < items.getGroupCount(); ++i) {
            if (i == groupId) break;
            index += items.getGroup(i).getCount();
        }
        return index;
    }

    /**
     * 清空列表
     */
    public void clear() {
        items.clear();
        notifyDataSetInvalidated();
    }

    /**
     * 获得所有个数
     *
     * @return 分组数据中所有对象的个数
     */
    public int getItemCount() {
        return items.getItemCount();
    }

    /**
     * 决定所有的条目是否可以点击
     *
     * @return
     *         决定所有的条目是否可以点击
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView check isEnabled for each position.
        return false;
    }

    /**
     * 一个条目是否可以点击
     *
     * @param position
     *         条目的索引
     * @return
     *         条目是否可以点击
     */
    @Override
    public boolean isEnabled(int position) {
        // Title and footer rows act as separators; only item rows can be clicked.
        return !items.isTitle(position) && !items.isFooter(position);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Total rows across all groups, titles and footers included, unlike getItemCount, which
        // counts items only.
        return items.getCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the title or footer string at those rows, and null for positions past the last
        // row.
        return items.getItem(position);
    }

    /**
     * 设置位置对应的对象
     * @param position
     * @param obj
     */
    public void setItem(int position, Object obj) {
        // Writes into the group's item list; positions that fall on a title or footer are ignored.
        items.setItem(position, obj);
    }


        /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when groups are added or removed above a row.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        if (items.isTitle(position)) {
            // A recycled view is kept for a title only if its own id is R.id.group_title;
            // otherwise null is passed on and a fresh title layout is inflated.
            convertView = (convertView == null || convertView.getId() == R.id.group_title)
                    ? convertView : null;
            // The String cast holds because ListGroup.getItem returns the title string at a title
            // position.
            return getTitleView((String) obj, convertView, parent);
        } else if (items.isFooter(position)) {
            convertView = (convertView == null || convertView.getId() == R.id.group_footer)
                    ? convertView : null;
            return getFooterView((String) obj, convertView, parent);
        } else {
            // Item rows must not reuse a title or footer view, so those views are dropped and
            // getItemView receives null.
            convertView = (convertView != null
                    && (convertView.getId() == R.id.group_title || convertView.getId() == R.id.group_footer))
                    ? null : convertView;
            return getItemView((T) obj, convertView, parent);
        }
    }

    /**
     * 获得分组首所对应的View。如果需要截获分组首的事件，在子类中进行重写。
     * @param string
     *         当前组的title字符串
     * @param convertView
     * @param parent
     * @return
     */
    protected View getTitleView(String string, View convertView, ViewGroup parent) {
        View rlt = null;
        // isTitle is true only when hasTitle is, so getView passes a non-empty string; null is
        // returned only when this is called directly with an empty title.
        if (string != null && string.length() != 0) {
            if (convertView != null) {
                rlt = convertView;
            } else {
                rlt = getInflater().inflate(R.layout.list_group_title, parent, false);
            }
            // findViewById also matches the root view itself, so the group_title id may sit on the
            // layout's root or on a child.
            TextView text = (TextView) rlt.findViewById(R.id.group_title);
            text.setText(string);
        }
        return rlt;
    }

    /**
     * 获得分组尾所对应的View。若需要截获分组尾事件，请在子类中进行重写。
     * @param string
     *         当前组的footer字符串
     * @param convertView
     * @param parent
     * @return
     */
    protected View getFooterView(String string, View convertView, ViewGroup parent) {
        View rlt = null;
        if (string != null && string.length() != 0) {
            if (convertView != null) {
                rlt = convertView;
            } else {
                rlt = getInflater().inflate(R.layout.list_group_footer, parent, false);
            }
            // Requires the root view of the footer layout to be a TextView.
            TextView text = (TextView) rlt;
            text.setText(string);
        }
        return rlt;
    }

    /**
     * 获得当前行Item子类中对所持有的View进行装饰
     * @param object
     * @param convertView
     * @param viewGroup
     * @return
     */
    public abstract View getItemView(T object, View convertView, ViewGroup viewGroup);

    /**
     * 基类使用分组列表来进行修饰的一组字段。
     * 分组列表会有title和footer（可选，可不升层），作为重点来显示
     * @param <T>
     */
    private static class ListGroup<T> {
        /**
         * A copy of the caller's list made on construction; it may be null, which counts as zero
         * items.
         */
        public List<T> items;
        public String title;
        public String footer;
        public Object tag;

        public ListGroup(String title, List<T> items, Object tag) {
            this(title, null, items, tag);
        }

        public ListGroup(String title, String footer, List<T> items, Object tag) {
            this.title = title;
            if (items == null) {
                this.items = null;
            } else {
                this.items = new ArrayList<T>(items.size());
                this.items.addAll(items);
            }
            this.tag = tag;
            this.footer = footer;
        }

        public ListGroup(String title, List<T> items) {
            this(title, null, items, null);
        }

        public ListGroup(String title, String footer, List<T> items) {
            this(title, footer, items, null);
        }

        public int getCount() {
            // One row for a non-empty title, one per item and one for a non-empty footer; for
            // example, a title, 2 items and no footer give 3.
            return (hasTitle() ? 1 : 0) + (items == null ? 0 : items.size()) + (hasFooter() ? 1 : 0);
        }

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int pos) {
            // pos is relative to the group. Example with a title, a footer and 2 items: 0 is the
            // title, 3 is the footer, and 1 and 2 map to items 0 and 1.
            if (hasTitle() && pos == 0)
                return title;
            else if (hasFooter() && pos == getCount() - 1)
                return footer;
            else
                return items.get(getRealPosition(pos));
        }

        public void setItem(int pos, Object obj) {
            if (hasTitle() && pos == 0)
                return ;
            else if (hasFooter() && pos== getCount() - 1)
                return ;
            else {
                int position = getRealPosition(pos);
                // The object is cast unchecked to T, so callers must pass an instance of the
                // group's item type.
                items.set(position, (T) obj);
            }
        }

        public boolean hasTitle() {
            // An empty string counts as no title, so such a group has no title row.
            return !TextUtils.isEmpty(title);
        }

        public boolean hasFooter() {
            return !TextUtils.isEmpty(footer);
        }

        public int getRealPosition(int pos) {
            // Skips over the title row, so with a title, pos 1 is item 0.
            return hasTitle() ? pos - 1 : pos;
        }
    }

    static protected class ListGroups<T> {
        /**
         * A LinkedList, so getGroup and removeGroupAt walk the list up to the index.
         */
        private List<ListGroup<T>> groups;

        public ListGroups() {
            super();
            groups = new LinkedList<ListGroup<T>>();
        }

        public int getGroupCount() {
            return groups.size();
        }

        public int getCount() {
            int count = 0;
            for (ListGroup<T> group : groups) {
                count += group.getCount();
            }
            return count;
        }

        public int getItemCount() {
            int count = 0;
            for (ListGroup<T> group : groups) {
                count += group.getItemCount();
            }
            return count;
        }

        public boolean isTitle(int pos) {
            // Subtracts each group's row count until pos falls inside a group; a title can only be
            // at offset 0. Example: with counts 3 and 4 and both groups titled, positions 0 and 3
            // are titles and position 1 is not.
            int cur = pos;
            for (ListGroup<T> group : groups) {
                if (cur == 0)
                    return group.hasTitle();
                else if (cur < group.getCount())
                    break;
                else
                    cur -= group.getCount();
            }
            return false;
        }

        public boolean isFooter(int pos) {
            // Same walk as isTitle, but the footer is at the group's last offset, count - 1.
            // Example: with counts 3 and 4, position 2 is checked against group 0's footer and
            // position 6 against group 1's.
            int cur = pos;
            for (ListGroup<T> group : groups) {
                if (cur == group.getCount() - 1)
                    return group.hasFooter();
                else if (cur < group.getCount() - 1)
                    break;
                else
                    cur -= group.getCount();
            }
            return false;
        }

        public Object getItem(int pos) {
            // Keeps a running total of rows; pos - cur + count is the offset inside the matching
            // group. Example: with counts 3 and 4 and pos 5, cur reaches 7 and the offset is 5 - 7
            // + 4 = 2. Positions out of range return null.
            int cur = 0;
            for (ListGroup<T> group : groups) {
                cur += group.getCount();
                if (pos < cur) {
                    return group.getItem(pos - cur + group.getCount());
                }
            }
            return null;
        }

        public void setItem(int pos, Object obj) {
            int cur = 0;
            for (ListGroup<T> group : groups) {
                cur += group.getCount();
                if (pos < cur) {
                    // Same mapping as getItem; positions out of range are ignored.
                    group.setItem(pos - cur + group.getCount(), obj);
                    break;
                }
            }
        }

        /**
         * 获得symbol位置所在的groupId
         *
         * @param symbol
         * @return
         */
        public int findGroup(int symbol) {
            int cur = 0;
            int index = 0;
            for (ListGroup<T> group : groups) {
                cur += group.getCount();
                if (symbol < cur) {
                    //groupId从0开始
                    return index;
                }
                index ++;
            }
            return -1;
        }

        public void addGroup(String title, List<T> items, Object tag) {
            // ListGroup copies items, so later changes to the caller's list are not seen by the
            // adapter.
            groups.add(new ListGroup<T>(title, items, tag));
        }

        public void addGroup(String title, List<T> items) {
            groups.add(new ListGroup<T>(title, items));
        }

        public void addGroup(String title, String footer, List<T> items) {
            groups.add(new ListGroup<T>(title, footer, items));
        }

        public void addGroup(String title, String footer, List<T> items, Object tag) {
            groups.add(new ListGroup<T>(title, footer, items, tag));
        }

        public ListGroup<T> getGroup(int groupId) {
            return groups.get(groupId);
        }

        public void removeGroupAt(int groupId) {
            // Ids at or past the end are ignored; a negative id reaches LinkedList.remove, which
            // throws IndexOutOfBoundsException.
            if(groupId < groups.size()) {
                groups.remove(groupId);
            }
        }

        public void clear() {
            groups.clear();
        }
    }
}
