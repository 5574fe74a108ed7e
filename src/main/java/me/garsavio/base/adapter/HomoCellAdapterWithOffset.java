/*
 * Extends HomoCellAdapter so that section header lookups are shifted by mOffset, for lists whose
 * rows do not start at position 0. The offset defaults to 0 and can be set in the constructor or
 * later.
 */
package me.garsavio.base.adapter;

import android.content.Context;

import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.G7Annotation.Adapter.HomoViewSetter;

/**
 * 本类适用于需要显示标题（比如，某个分组的标题）,且排列不能从0开始的情况.
 */
public class HomoCellAdapterWithOffset<T> extends HomoCellAdapter<T> {

    public HomoCellAdapterWithOffset(Context context) {
        super(context);
    }

    public HomoCellAdapterWithOffset(Context context, HomoViewSetter<T> oViewSetter) {
        super(context, oViewSetter);
    }

    public HomoCellAdapterWithOffset(Context context, HomoViewSetter<T> oViewSetter, int offset) {
        super(context, oViewSetter);
        mOffset = offset;
    }

    /**
     * 设置起始位置,见本类注释.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * 获取起始位置,见本类注释.
     */
    public int getOffset() {
        return mOffset;
    }

    protected int mOffset = 0;

    /**
     * 根据某个Header，获取其在列表中的位置.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Only section positions are shifted here; for example, a section at base position 5 with
        // offset 2 maps to 7.
        return super.getPositionForSection(sectionIndex) + mOffset;
    }

}
