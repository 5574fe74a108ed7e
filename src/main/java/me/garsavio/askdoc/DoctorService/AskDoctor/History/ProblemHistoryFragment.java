/*
 * Shows the user's text-question history as a list of UserProblem rows fetched in one request with
 * no paging, and reloads it once five seconds after the view is built. A tap marks the row viewed
 * and then opens either a limit screen or the question detail screen, depending on the question
 * status and whether the user is VIP. The detail screen is opened with the adapter id as request
 * code, and onActivityResult uses that code to find the row again and apply a changed status. A
 * long press asks for confirmation and sends a delete request; on success the question is removed
 * from mDataArray and the adapter is rebuilt from it.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.askdoc.DoctorService.AskDoctor.ProblemDetailActivity361;
import me.garsavio.askdoc.DoctorService.AskDoctor.ProblemLimitActivity;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.data.UserProblem.ProblemStatus;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatGetQuestionHistoryOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.ChoiceDialogFragment;

/**
 * 图文问诊
 */
public class ProblemHistoryFragment extends RemoteDataList2Fragment {

    @Override
    protected boolean silenceLoad() {
        return true;
    }

    /**
     * Paging is off, which matches getLoadDataWebOperation ignoring start and size.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // A transparent selector and zero divider height leave the row look and spacing to the
        // cell layout.
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getListView().setDividerHeight(0);
        
        //  定时reload
        new SafeHandler(getActivity()).postDelayed(new Runnable() {
        
            @Override
            public void run() {
                // Runs once, 5000 ms after initView, through the activity-bound SafeHandler;
                // nothing here reposts it, so this is a single delayed reload, not a repeating
                // one.
                forceReload();
            }
        }, 5000);
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int size) {
        // Start and size are not sent with the request; start goes only to the callback, so every
        // load sends the same request.
        return new MatGetQuestionHistoryOperation(null, UserProblem.class, getWebOperationCallback(start));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        // Every UserProblem item in the adapter is drawn by UserProblemViewHolder.
        adapter.setHolderForObject(UserProblem.class, UserProblemViewHolder.class);
        return adapter;
    }
    
    /*******************
     * 删除问题
     ******************/
    @Override
    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
        
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up by the row id cast to int, not by position. The long press
                // is consumed (true) only for a UserProblem; any other item lets the event pass
                // on.
                Object item = mAdapter.getItem((int) id);
                if (item instanceof UserProblem) {
                    gotoDeleteProblem((UserProblem) item);
                    return true;
                }
                return false;
            }
        };
    }

    private void gotoDeleteProblem(final UserProblem problem) {
        final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
        String desc = "是否删除问题？";
        dialogFragment.setTitle(getString(R.string.delete_problem_confirm_title))
                .setMessage(desc)
                .addButton(0, "删除")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has one button at index 0, which runs deleteProblem; any
                        // other which value only dismisses the dialog.
                        if (which == 0) {
                            deleteProblem(problem);
                        } else {
                            dialogFragment.dismiss();
                        }
                    }
                });

        // Centered gravity and the dialog theme go in as fragment arguments. setArguments has to
        // come before show, because a Fragment's arguments cannot be set once it is added.
        Bundle args = new Bundle();
        args.putInt(ChoiceDialogFragment.ARG_GRAVITY, Gravity.CENTER);
        args.putInt(ChoiceDialogFragment.ARG_THEME, R.style.cyDialogTheme);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "");
    }
    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
        
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem((int) id);
                if (item instanceof UserProblem) {
                    UserProblem problem = (UserProblem) item;
                    // Marking the problem viewed and refreshing makes UserProblemViewHolder drop
                    // the new-reply label for this row at once, before any reload.
                    if (!((UserProblem) item).isViewed()) {
                        ((UserProblem) item).setIsViewed(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    
                    // VIP users always reach the detail screen. For other users, a waiting problem
                    // opens ProblemLimitActivity with hp15 = 1 and hp16 = 0, and a forbidden one
                    // opens it with hp16 = 1 only.
                    boolean isVip = User.getUser(getActivity()).isVip();
                    if (problem.getProblemStatus() == ProblemStatus.STATUS_WATING && !isVip) {
                        NV.o(getActivity(), ProblemLimitActivity.class, 
                                "hp19", problem.getProblemId(),
                                "hp15", 1, "hp16", 0);
                    } else if (problem.getProblemStatus() == ProblemStatus.STATUS_FORBIDDEN && !isVip) {
                        NV.o(getActivity(), ProblemLimitActivity.class, 
                                "hp19", problem.getProblemId(),
                                "hp16", 1);
                    } else {
                        // The row id is the request code, so onActivityResult can fetch the same
                        // adapter item with mAdapter.getItem(requestCode).
                        NV.or(ProblemHistoryFragment.this, (int) id,
                                "me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM",
                                "f1", problem.getProblemId(),
                                "f2", problem.getClinicId(),
                                "h0", problem.getProblemStatus(),
                                "g9", problem.getProblemPrice(),
                                "z4", problem.isDoctorAsk,
                                "objectID", problem.mObjectID,
                                "cyQuestionId", problem.cyQuestionId,
                                "k1", 0);
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode with the RESULT_STATUS_CHANGED_FLAG bit (0x8000) set carries the new status
        // in its other bits. For example, 0x8000 | 4 = 32772 gives status 4. A resultCode of 0 is
        // ignored.
        if ((resultCode & ProblemDetailActivity361.RESULT_STATUS_CHANGED_FLAG) != 0) {
            int problemStatus = resultCode & (~ProblemDetailActivity361.RESULT_STATUS_CHANGED_FLAG);
            // requestCode is the id given to NV.or in onItemClick, so it names the adapter item
            // the detail screen was opened for.
            UserProblem problem = (UserProblem) mAdapter.getItem(requestCode);
            problem.setProblemStatus(problemStatus);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void deleteProblem(final UserProblem problem) {
        // The progress dialog is shown before sending and is dismissed in both callbacks.
        final ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        dialogFragment.show(getFragmentManager(), "");
        // Sends MSG_DELETE_QUESTION_REQ with the problem id under the key questionID, on this
        // fragment's scheduler.
        new MatOperation(getActivity(), "MSG_DELETE_QUESTION_REQ", new Object[]{ "questionID", problem.getProblemId() }, new WebOperation.WebOperationCallback[] { new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                try {
                    // dismiss is wrapped so that an IllegalArgumentException from the dialog does
                    // not stop the list update below.
                    dialogFragment.dismiss();
                } catch (IllegalArgumentException e) {}
                
                /*----------------------------手动更新列表-----------------------*/
                // 首先删除数组中的元素
                if (mDataArray != null) {
                    for (int i=0; i<mDataArray.size(); i++) {
                        // Ids are compared with equals, and the loop stops at the first match, so
                        // at most one entry with that id is removed.
                        if (((UserProblem) mDataArray.get(i)).getProblemId().equals(problem.getProblemId())) {
                            mDataArray.remove(i);
                            break;
                        }
                    }
                }

                // 更新界面, 否则删除数组之后界面不刷新
                if (getListView().getAdapter() != null) {
                    G7BaseAdapter adapter = (G7BaseAdapter)getListView().getAdapter();
                    // The adapter keeps its own item list, so it is cleared and refilled from
                    // mDataArray as a single group with an empty title. notifyDataSetChanged and
                    // requestLayout then redraw the list.
                    adapter.clearItems();

                    // 更新adapter的items; 否则数组改变后下拉加载数组会重复
                    adapter.addGroup(mDataArray,"");
                    adapter.notifyDataSetChanged();
                    getListView().requestLayout();
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                try {
                    dialogFragment.dismiss();
                } catch (IllegalArgumentException e) {}
                // On failure the list is left unchanged and a toast reports the failed delete.
                showToast(R.string.delete_problem_fail);
            }
            
        } }).sendOperation(getScheduler());
    }
}
