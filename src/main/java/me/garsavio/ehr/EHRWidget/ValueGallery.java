/*
 * Compound view showing a name label, a horizontally scrolling Gallery of consecutive integers and
 * a unit label. The range and default come from XML attributes in init or from setValueRange. Both
 * paths end in initAdapter, which installs a fresh ValueAdapter and selection listener and selects
 * the default. Gallery positions map to values as mMinValue + position. Each selection change
 * redraws the cells so the selected one gets its own layout, and the new value is reported to the
 * listener.
 */
package me.garsavio.ehr.EHRWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

public class ValueGallery extends LinearLayout {
    
    @ViewBinding(idStr = "view_ehr_valuegallery_tv_name")
    TextView mTxtName;

    @ViewBinding(idStr = "view_ehr_valuegallery_gallery")
    Gallery mGallery;

    @ViewBinding(idStr = "view_ehr_valuegallery_tv_unit")
    TextView mTxtUnit;

    String mNameText;
    String mUnitText;

    int mMinValue;
    int mMaxValue;
    int mDefaultValue;
    
    /**
     * Receives selection changes already converted from positions to values.
     */
    public static interface OnValueChangedListener {
        public void onValueChanged(int newValue);
        public void onNothingSelected();
    }
    
    OnValueChangedListener mListener = null;

    ValueAdapter mAdapter = null;

    public ValueGallery(Context context) {
        super(context);
        init(context, null);
    }

    public ValueGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }
    
    
    /**
     * Rebuilds the adapter, so the whole value list and the selection are replaced; the name and
     * unit labels are left as they are.
     */
    public void setValueRange(int minValue, int maxValue, int defaultValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mDefaultValue = defaultValue;
        initAdapter();
    }

    /**
     * Converts a value to a position: with min 30, value 70 selects position 40.
     */
    public void setCurrentValue(int value) {
        mGallery.setSelection(value - mMinValue);
    }

    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.view_ehr_valuegallery, this, true);
        ViewBinder.bindView(root, this);
        
        // Indices 0 to 4 are taken as min, max, default, name and unit. Without attributes all
        // three numbers stay 0, giving a one-item list showing 0 until setValueRange is called.
        if (attrs != null) {
            TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.ValueGallery);
            mMinValue = typedArray.getInteger(0, 0);
            mMaxValue = typedArray.getInteger(1, 0);
            mDefaultValue = typedArray.getInteger(2, 0);
            mNameText = typedArray.getString(3);
            mUnitText = typedArray.getString(4);
            typedArray.recycle();
        }
        
        initAdapter();
        mTxtName.setText(mNameText);
        mTxtUnit.setText(mUnitText);
    }

    protected void initAdapter() {
        // The previous adapter, if any, is invalidated before it is replaced.
        if (mAdapter != null)
            mAdapter.notifyDataSetInvalidated();

        mAdapter = new ValueAdapter(getContext(), mMinValue, mMaxValue);
        // The listener is reinstalled on every rebuild. It reads mAdapter and mMinValue when it
        // fires, so it uses the current range.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view,
                    int position, long id) {

                // Records the new position in the adapter and refreshes it, so the previously
                // selected cell returns to the unselected layout.
                mAdapter.notifyDataSetChanged(position);
                if (mListener != null) {
                    mListener.onValueChanged(mMinValue + position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                if (mListener != null) {
                    mListener.onNothingSelected();
                }
            }
        });
        mGallery.setAdapter(mAdapter);
        mGallery.setSpacing(0);
        
        // Selection is set after setAdapter so the position exists in the new adapter.
        setCurrentValue(mDefaultValue);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * When nothing is selected, getSelectedItemPosition gives AdapterView.INVALID_POSITION (-1),
     * so this returns mMinValue - 1.
     */
    public int getCurrentValue() {
        
        return mMinValue + mGallery.getSelectedItemPosition();
    }
    
    
    /**
     * Lists the integers from mFrom to mTo inclusive; only the cell at mCurPosition uses the
     * selected layout.
     */
    private static class ValueAdapter extends BaseAdapter {
        int mTo = 0;
        int mFrom = 0;
        private int      mCurPosition = 0;
        private Context         mContext;
        private LayoutInflater  mInflater = null;
        
        public ValueAdapter(Context context, int from, int to) {
            mContext = context;
            mTo = to;
            mFrom = from;
        }

        @Override
        public int getCount() {
            // The range is inclusive: 30 to 120 gives 91 cells.
            return mTo - mFrom + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the value; callers add the lower bound themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Records which position is selected before triggering a normal refresh, so getView can
         * choose the layouts.
         */
        public void notifyDataSetChanged(int curPosition) {
            mCurPosition = curPosition;
            super.notifyDataSetChanged();
        }
        
        /**
         * The inflater is looked up on first use and kept for later cells.
         */
        private LayoutInflater getLayoutInflater() {
            if (mInflater == null) {
                mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            return mInflater;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertViewTmp = convertView;
            // A recycled view is reused only when its id shows it came from the layout this
            // position needs; otherwise a new cell is inflated. The unselected layout's root is
            // cast straight to TextView, while the selected layout's text is found as a child.
            if (position != mCurPosition) {
                if (convertViewTmp == null || convertViewTmp.getId() != R.id.cell_age_gallery_unselected) {
                    convertViewTmp = getLayoutInflater().inflate(R.layout.cell_age_gallery_unselected, parent,
                            false);
                }
                TextView txtView = (TextView) convertViewTmp; 
                txtView.setText("" + (mFrom + position));
                
            } else {
                if (convertViewTmp == null || convertViewTmp.getId() != R.id.cell_age_gallery_selected) {
                    convertViewTmp = getLayoutInflater().inflate(R.layout.cell_age_gallery_selected, parent,
                            false);
                }

                TextView txtView = (TextView) convertViewTmp.findViewById(R.id.agegallery_textview_selected);
                txtView.setText("" + (mFrom + position));
            }

            return convertViewTmp;
        }
    }
}
