/*
 * Shows the messages exchanged with one doctor, first from a per-doctor local cache and then from
 * the server. initView reads the cache through FamilyDocMsgManager, fills the list, and asks for
 * newer data. getLoadDataWebOperation builds the request URL, adding the last shown row's realTime
 * when there is one. MsgListWebOperationCallback unwraps the MessageListDetail response, stores
 * its doctor in mDoctorDetail, and hands only the message list to the base callback. The adapter
 * copies that doctor's avatar into every row, and onDestroy writes mDoctorDetail and mDataArray
 * back to the cache. The buttons open the ask screens, and a popup menu leads to other services.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegDocHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.ViewHolder.FamilyDocMsgViewHolder;
import me.garsavio.askdoc.DoctorService.Topic.TopicListActivity;
import me.garsavio.askdoc.DoctorService.Topic.TopicRepliesActivity;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "fragment_family_doc_msg_list")
public class FamilyDocMsgListFragment extends RemoteDataList2Fragment {

    @IntentArgs(key = "g8")
    private String mDocAvatar;

    /**
     * Filled from the launching intent's "f4" extra; it selects both the API path and the cache
     * file, and is forwarded to every screen this fragment opens.
     */
    @IntentArgs(key = "f4")
    protected String mDoctorId;

    @IntentArgs(key = "f5")
    protected String mDoctorName;
    /**
     * Taken from the cache in initView and replaced on each successful server response;
     * viewForObject dereferences it for every row it binds.
     */
    protected ClinicDoctorDetail mDoctorDetail = null;

    @ClickResponder(idStr = "topic_button_phoneask")
    protected void onViewPhoneAsk(View view) {
        // Opens the same activity as onViewTextAsk; the only difference between the two buttons is
        // the "z4" extra, false here and true there.
        NV.o(this, ClinicDoctorAskActivity.class, "f4", this.mDoctorId, "f5", this.mDoctorName, "z4", false);
    }

    @ClickResponder(idStr = "topic_button_textask")
    protected void onViewTextAsk(View view) {
        NV.o(this, ClinicDoctorAskActivity.class, "f4", this.mDoctorId, "f5", this.mDoctorName, "z4", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Removes the dividers and makes the pressed-row highlight transparent.
        getListView().setDividerHeight(0);
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        View tabbar = view.findViewById(R.id.family_doc_msg_list_ll_tabbar);
        if (tabbar != null) {
            // The tab bar stays hidden until there is data to show, and View.VISIBLE brings it
            // back.
            tabbar.setVisibility(View.GONE);
        }
        // Show cached messages first, then refresh from the server
        MessageListDetail msgListDetail = new FamilyDocMsgManager(this.mDoctorId).getLocalData();
        // All three parts must be present; a cache written while mDoctorDetail was still null is
        // ignored, and in that case initView starts no load itself.
        if (msgListDetail != null && msgListDetail.mDoctorDetail != null && msgListDetail.mMessageList != null) {
            this.mDoctorDetail = msgListDetail.mDoctorDetail;
            refreshListView(false, msgListDetail.mMessageList);
            this.mDataInited = true;
            tabbar.findViewById(R.id.family_doc_msg_list_ll_tabbar).setVisibility(View.VISIBLE);
            // Runs after the cached rows are in mDataArray, so getLoadDataWebOperation can take
            // last_time from the last cached message.
            loadDataList(true, false);
        }
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        FamilyDocMsgAdapter adapter = new FamilyDocMsgAdapter(getActivity());
        adapter.setHolderForObject(FamilyDocMsgDetail.class, FamilyDocMsgViewHolder.class);
        return adapter;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull-to-refresh and load-more are both off; newer messages are appended after the
        // existing ones rather than fetched page by page.
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int limit) {
        // For doctor id "42" this gives "/api/v5/doctor/42/message_list", which asks for the full
        // list.
        String url = String.format(Locale.getDefault(), "/api/v5/doctor/%s/message_list", this.mDoctorId);
        // With rows present, the last row's realTime becomes last_time, URL-encoded so that a
        // space turns into "+". If realTime is empty or encoding fails, the list is cleared and
        // the plain URL fetches everything again.
        if (this.mDataArray.size() > 0) {
            FamilyDocMsgDetail detail = (FamilyDocMsgDetail) this.mDataArray.get(this.mDataArray.size() - 1);
            if (!TextUtils.isEmpty(detail.realTime)) {
                try {
                    url = String.valueOf(url) + "?last_time=" + URLEncoder.encode(detail.realTime, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.mDataArray.clear();
                }
            } else {
                this.mDataArray.clear();
            }
        }
        // The size is read after any clear: a non-empty list gives start > 0 and an appending
        // callback, while an empty one replaces the list.
        return new SimpleOperation(url, MessageListDetail.class, getWebOperationCallback(this.mDataArray.size()));
    }

    @Override
    protected WebOperation.WebOperationCallback getWebOperationCallback(int start) {
        return new MsgListWebOperationCallback(start > 0);
    }

    /**
     * Serves as both the server response and the cache file, holding a "message_list" array and a
     * "doctor" object.
     */
    public static class MessageListDetail extends JSONableObject {

        @JSONDict(key = "message_list")
        public ArrayList<FamilyDocMsgDetail> mMessageList = new ArrayList<>();

        @JSONDict(key = "doctor")
        public ClinicDoctorDetail mDoctorDetail = null;
    }

    public class FamilyDocMsgAdapter extends G7BaseAdapter {
        public FamilyDocMsgAdapter(Context context) {
            super(context);
        }

        @Override
        public View viewForObject(Object obj, View convertView, ViewGroup parent) {
            FamilyDocMsgDetail detail = (FamilyDocMsgDetail) obj;
            // The avatar is set on the message before binding, so the view holder finds it on the
            // object itself.
            detail.mImage = FamilyDocMsgListFragment.this.mDoctorDetail.mAvatar;
            // Reuse the convert view only when its layout matches the message type
            View view = super.viewForObject(obj,
                    detail == null || convertView == null
                    || detail.mType.equals("doctor_topic") && convertView.getId() != R.id.topic_detail_layout
                    || !detail.mType.equals("doctor_topic") && convertView.getId() != R.id.family_doc_msg_layout ? null
                    : convertView, parent);
            return view;
        }
    }

    protected class MsgListWebOperationCallback extends RemoteDataList2Fragment.DefaultWebOperationCallback {
        public MsgListWebOperationCallback(boolean append) {
            super(append);
        }

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
            // A missing body counts as a failure, so mDoctorDetail and the rows keep their
            // previous values.
            if (result == null || result.getData() == null) {
                operationExecutedFailed(operation, null);
                return;
            }
            MessageListDetail messageListDetail = (MessageListDetail) result.getData();
            // The doctor is stored before super runs, so rows bound during the refresh read the
            // new avatar. The result's data is then swapped for the bare list, so the base
            // callback receives FamilyDocMsgDetail items and not the wrapper.
            FamilyDocMsgListFragment.this.mDoctorDetail = messageListDetail.mDoctorDetail;
            result.setData(messageListDetail.mMessageList);
            super.operationExecutedSuccess(operation, result);
            // The tab bar is shown after each successful load, which covers the case where no
            // cache was present.
            FamilyDocMsgListFragment.this.findViewById(R.id.family_doc_msg_list_ll_tabbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, so the header count is subtracted before
                // the item is looked up.
                int headerCount = ((ListView) parent).getHeaderViewsCount();
                FamilyDocMsgDetail detail = (FamilyDocMsgDetail) parent.getItemAtPosition(position - headerCount);
                // Only topic rows react to a click; clicks on other message types do nothing.
                if (detail.mType.equals("doctor_topic")) {
                    NV.o(FamilyDocMsgListFragment.this.getActivity(), TopicRepliesActivity.class,
                            "topic_id", detail.mId, "topic_content", detail.mContent, "topic_image", detail.mImage);
                }
            }
        };
    }

    @ClickResponder(idStr = "topic_button_specialservice")
    protected void onClickMoreService(View anchorView) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_topic_detail_menu, null);
        // measure(0, 0) measures with UNSPECIFIED specs, which gives the menu's natural height
        // before it is shown.
        layout.measure(0, 0);
        int menuHeight = layout.getMeasuredHeight();
        int buttonHeight = findViewById(R.id.topic_button_specialservice).getHeight();
        // showAsDropDown places the popup below the anchor, so shifting it up by this amount puts
        // it above the button. For example, a 300px menu, a 100px button and a 10px margin5 give
        // 410, which leaves the popup's bottom 10px above the button's top.
        int yOffset = menuHeight + buttonHeight + getResources().getDimensionPixelSize(R.dimen.margin5);
        // true makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        layout.findViewById(R.id.topic_menu_family_doc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FamilyDocMsgListFragment.this.gotoFamilyDoctor();
            }
        });
        layout.findViewById(R.id.topic_menu_add_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FamilyDocMsgListFragment.this.gotoAddReg();
            }
        });
        layout.findViewById(R.id.topic_menu_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FamilyDocMsgListFragment.this.gotoHistoryTopics();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // An empty bitmap background is set so that outside touches can dismiss the popup, which
        // older PopupWindow versions only do when a background is present.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The x offset moves the popup left by margin10 from the button's left edge.
        popupWindow.showAsDropDown(findViewById(R.id.topic_button_specialservice), 0 - getResources().getDimensionPixelSize(R.dimen.margin10), -yOffset);
    }

    private void gotoHistoryTopics() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing TopicListActivity in
        // the task instead of stacking a new copy.
        NV.of(this, Intent.FLAG_ACTIVITY_CLEAR_TOP, TopicListActivity.class, "f4", this.mDoctorId, "f5", this.mDoctorName);
    }

    private void gotoAddReg() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of stacking
        // a new one.
        NV.of(this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, AddRegDocHomeActivity.class, "f4", this.mDoctorId, "f5", this.mDoctorName);
    }

    private void gotoFamilyDoctor() {
        // Passes only the doctor id; the name is not forwarded to this screen.
        NV.of(this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, FamilyDocHomeActivity.class, "f4", this.mDoctorId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cache the current message list for the next visit
        MessageListDetail detail = new MessageListDetail();
        detail.mDoctorDetail = this.mDoctorDetail;
        // The cast requires mDataArray to be an ArrayList. The cache is written on every destroy,
        // but initView will not use it if mDoctorDetail was null.
        detail.mMessageList = (ArrayList<FamilyDocMsgDetail>) this.mDataArray;
        new FamilyDocMsgManager(this.mDoctorId).setLocalData(detail);
    }

    @Override
    protected void refreshListView(boolean isLoadingMore, List objectList) {
        super.refreshListView(isLoadingMore, objectList);
        // Selecting position getCount() jumps to the bottom after each refresh, so the newest
        // messages, which come last, stay in view.
        getListView().setSelection(getListView().getCount());
    }
}
