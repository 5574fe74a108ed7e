/*
 * Shows the message center: a drawer view placed inside the layout lists the messages, and a badge
 * request to the server decides between a full sync and a local refresh. checkBadge runs on every
 * resume and whenever the drawer reports all messages read or all deleted. When the badge reports
 * something new, the data manager syncs, and its sync listener refreshes the drawer only if new
 * messages arrived. The badge URL is built from the manager's last message time, so the manager
 * has to exist before checkBadge first runs.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.DataManager40.MessageDataManager;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.View.UserCenter.MessageDrawer;
import me.garsavio.model.data.usercenter.MessageBadgeInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_message")
public class MessageActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "activity_message_ll")
    protected LinearLayout mMessageLL;

    private MessageDrawer mMessageRight;
    private MessageDataManager mMessageManager;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        mMessageRight = new MessageDrawer(this);
        mMessageRight.setOnMessageStateChangeListener(new MessageDrawer.OnMessageStateChanged() {

            @Override
            public void onAllMessageRead() {
                checkBadge();
            }

            @Override
            public void onAllDeleted() {
                checkBadge();
            }
        });
        
        mMessageLL.addView(mMessageRight.getMenuContentView());
        // The drawer's menu marks all messages read or clears them all.
        getCYSupportActionBar().setNaviBtn("更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageRight.showDropdown(v);
            }
        });
        mMessageManager = new MessageDataManager(this);
        mMessageManager.setSyncListener(new MessageDataManager.MessageSyncListener() {

            @Override
            public void onSyncEnd(boolean result) {
                // After a sync that brought no new messages, the drawer keeps its current content;
                // the result flag passed in is not consulted.
                if (mMessageManager.getNewCount() > 0) {
                	mMessageRight.refreshLocal();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCYSupportActionBar().setTitle(R.string.message_center);
        checkBadge();
    }

    public void checkBadge() {
        SimpleOperation operation = new SimpleOperation(buildBadgeUrl(),
                MessageBadgeInfo.class, new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                        MessageBadgeInfo updateInfo = (MessageBadgeInfo) result.getData();
                        // The server's hasNew flag picks the path: either a full sync, whose
                        // listener then refreshes the drawer, or just a reload of what is already
                        // stored locally.
                        if (updateInfo.hasNew) {
                            mMessageManager.startSync();
                        } else {
                        	mMessageRight.refreshLocal();
                        }

                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        // A failed badge request is only logged; the drawer is left as it was.
                        Log.e("DEBUG, badge exception", exception.toString());
                    }
                });
        getScheduler().sendOperation(operation);

    }

    private String buildBadgeUrl() {
        String time = mMessageManager.getLastTime();
        // Without a stored last message time, the badge URL carries no query parameter.
        if (TextUtils.isEmpty(time)) {
            return String.format("/api/v6/message_badge/");
        }
        // Only spaces are percent-encoded here, so a last time of "x y" yields
        // ?last_message_time=x%20y. Any other reserved characters go into the URL as they are.
        return String.format("/api/v6/message_badge/?last_message_time=%s", time.replace(" ", "%20"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
