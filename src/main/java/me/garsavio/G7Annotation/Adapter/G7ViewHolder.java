/*
 * Base for per-model view holders used by G7BaseAdapter. inflateView inflates the layout that
 * getViewLayout chooses for the data, binds the holder's fields to child views through ViewBinder,
 * and stores the holder on the view's tag under R.id.tag_first. The adapter later reads that tag
 * to decide on reuse and calls showData, which passes the data on to the subclass's setData.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

/**
 * 视图持有者的基类
 * 子类 <code>G7ViewHolder</code> 有责任实现将模型对象的信息显示交给一个view对象中。<code>G7ViewHolder</code>会将子节点View中id进行绑定，
 * 子view的点击事件监听器由Adapter设置。
 *
 */
public abstract class G7ViewHolder<T> {

    /**
     * Set by the adapter right after the holder is constructed, before inflateView runs.
     */
    protected View.OnClickListener mChildViewOnClickListener;

    public G7ViewHolder() {}

    public void setChildViewOnClickListener(View.OnClickListener listener) {
        mChildViewOnClickListener = listener;
    }

    public View inflateView(Context context, T data, ViewGroup parent) {
        Context _context = context;
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent to get its layout params, but not attached; the list attaches
        // the returned view itself.
        View rlt = inflater.inflate(getViewLayout(data), parent, false);
        ViewBinder.bindView(rlt, this);
        // The adapter finds the holder again only through this tag key, so an override of
        // inflateView must keep setting it.
        rlt.setTag(R.id.tag_first, this);
        return rlt;
    }


    public void showData(Context context, T data) {
        setData(context, data);
    }


    /**
     * 根据data对象，来得到对应的view布局id
     *
     * @param data
     * @return
     */
    public abstract int getViewLayout(T data);

    /**
     * 将数据填充进View中
     * @param data
     */
    protected abstract void setData(Context context, T data);

    /**
     * 是否适合该数据对象。对于list中的item的动态变化，holder每变化一次，就会调用该函数。缺省是总是适合
     * @param data
     * @param convertView
     * @return
     */
    public boolean fitObject(T data, View convertView) { return true; }

}
