/*
 * Shows one AppItem as a row of the gold-download list. aquireView hands the inflated row to
 * ViewBinder, which fills the ViewBinding fields by their id strings. setData then fills in the
 * texts and the icon and picks one button state from the item's gold flag and status. The download
 * button carries the item as its tag, and taps are passed to the listener supplied by the
 * fragment. Calling updateViews with progress and total while a download runs refreshes the button
 * label.
 */
package me.garsavio.about.DownloadApps;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;

public class DownloadAppViewHolder extends G7ViewHolder<AppList.AppItem> {

    @ViewBinding(idStr = "download_app_textview_desc")
    protected TextView mDescView;

    @ViewBinding(idStr = "download_app_roundimageview_icon")
    protected WebImageView mIconView;

    @ViewBinding(idStr = "download_app_textview_name")
    protected TextView mNameView;

    @ViewBinding(idStr = "download_app_textview_download")
    protected TextView mDownloadBtn;

    @ViewBinding(idStr = "download_app_textview_gold")
    protected TextView mGoldView;

    @ViewBinding(idStr = "download_app_textview_already_taken")
    protected View mGoldTakenView;

    @ViewBinding(idStr = "download_app_textview_rules")
    protected TextView mRulesView;

    @ViewBinding(idStr = "cell_gold_download_linearlayout_text")
    protected View mHintLayout;

    @ViewBinding(idStr = "download_app_view_divider")
    protected View mDivider;

    protected Context mContext;
    /**
     * May be null, in which case taps on the button do nothing.
     */
    private GoldModuleDownloadAppsFragment.OnClickDownloadAppListener mClickAppListener;

    public DownloadAppViewHolder(Context context, GoldModuleDownloadAppsFragment.OnClickDownloadAppListener l) {
        mContext = context;
        mClickAppListener = l;
    }


    @Override
    public int getViewLayout(AppList.AppItem obj) {
        return R.layout.cell_gold_download_app;
    }

    @Override
    protected void setData(Context context, final AppList.AppItem item) {
        // The one-argument overload passes -1 for both progress and total, so a downloading row
        // keeps its current label until real progress arrives.
        updateViews(item);
        //bind
        mDownloadBtn.setTag(item);
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickAppListener != null) {
                    AppList.AppItem appItem = (AppList.AppItem) v.getTag();
                    mClickAppListener.onClickApp(appItem);
                }
            }
        });
    }

    /**
     * Fills every ViewBinding field from the given row view; all the other methods use those
     * fields.
     */
    public void aquireView(View view)
    {
        ViewBinder.bindView(view, this);
    }

    /**
     * Hides both the gold amount and the button, leaving only the "already taken" view.
     */
    protected void showGoldTokenView() {
        mGoldView.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
        mGoldTakenView.setVisibility(View.VISIBLE);
    }

    /**
     * All three views are hidden and the description is replaced; the next updateViews restores
     * the description from the item.
     */
    protected void showPreviousInstalledView() {
        mGoldView.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
        mGoldTakenView.setVisibility(View.GONE);
        mDescView.setText("已安装过该应用");
    }

    protected void showTakeGoldView() {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // This four-character label uses 12dip, where the other button labels use 14dip.
        mDownloadBtn.setText("领取金币");
    }

    protected void showInstallView() {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mDownloadBtn.setText("安装");
    }

    /**
     * With progress -1 the label is kept, except that "等待" becomes "0%". With total -1 the byte
     * count is shown with a unit. Otherwise a percentage is shown.
     */
    protected void showDownloadingView(int progress, int total) {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_brown);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        if (progress == -1) {
            if (mDownloadBtn.getText().toString().equals("等待")) {
                mDownloadBtn.setText("0%");
            }
        } else if (total == -1) {
            // For example, progress 1536 gives "1.5K" and progress 3145728 gives "3.0M".
            if (progress < 1024 * 1024) {
                mDownloadBtn.setText(String.format("%.1fK", progress / 1024f));
            } else if (progress < 1024 * 1024 * 1024) {
                mDownloadBtn.setText(String.format("%.1fM", progress / 1024f / 1024f));
            } else {
                mDownloadBtn.setText(String.format("%.1fG", progress / 1024f / 1024f / 1024f));
            }
        } else {
            // The 100L makes the multiplication long, so a large progress cannot overflow an int.
            // For example, 512 of 2048 gives 51200 / 2048 = 25, shown as "25%".
            mDownloadBtn.setText(String.format("%d%%", (int) (progress * 100L / total)));
        }
    }

    protected void showWaittingView() {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_brown);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mDownloadBtn.setText("等待");
    }

    protected void showOpenView() {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mDownloadBtn.setText("打开");
    }

    protected void showDownloadView() {
        mGoldView.setVisibility(View.VISIBLE);
        mDownloadBtn.setVisibility(View.VISIBLE);
        mGoldTakenView.setVisibility(View.GONE);
        mDownloadBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mDownloadBtn.setText("下载");
    }


    public void updateViews(AppList.AppItem item, int progress, int total) {
        mIconView.setImageURL(item.getAppIcon(), mContext);
        mNameView.setText(item.getAppName());
        mGoldView.setText("+ " + item.getAppGold());
        mDescView.setText(item.getAppDesc());

        mRulesView.setText(item.getAppRules());
        
        // The order of checks matters. The gold flag wins over any status; OPENED offers to take
        // gold and INSTALLED offers to open; any code not listed falls through to the download
        // button.
        if (item.isGoldToken()) {
            showGoldTokenView();
        } else if (item.getAppStatus() == AppList.AppItem.ItemStatus.OTHER_INSTALLED){
            showPreviousInstalledView();
        } else if ((item.getAppStatus() == AppList.AppItem.ItemStatus.OPENED)) {
            showTakeGoldView();
        } else if (item.getAppStatus() == AppList.AppItem.ItemStatus.DOWNLOADED) {
            showInstallView();
        } else if (item.getAppStatus() == AppList.AppItem.ItemStatus.DOWNLOADING) {
            showDownloadingView(progress, total);
        } else if (item.getAppStatus() == AppList.AppItem.ItemStatus.WAITING) {
            showWaittingView();
        } else if (item.getAppStatus() == AppList.AppItem.ItemStatus.INSTALLED) {
            showOpenView();
        } else {
            showDownloadView();
        }
    }

    /**
     * Only this overload sets the visibility of the rule hint from the expanded flag; the
     * three-argument version leaves the hint untouched.
     */
    public void updateViews(AppList.AppItem item) {
        updateViews(item, -1, -1);
        mHintLayout.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
    }

    public void showDivider(boolean is) {
        mDivider.setVisibility(is ? View.VISIBLE : View.GONE);
    }
}
