package me.garsavio.matdoctor.Modules.CoinModule;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * 今日金币任务列表。TaskListAdapter calls loadAndRenderTaskInfo again after it finishes a task.
 */
@ContentView(idStr = "activity_task_list")
public class TaskListActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "tasklist_lv_tasks")
    private ListView mLvTasks;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle("金币任务");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a task done on another screen shows as finished on return.
        loadAndRenderTaskInfo();
    }

    public void loadAndRenderTaskInfo() {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                TaskList taskList = (TaskList) result.getData();
                if (taskList == null || taskList.tasks == null) {
                    operationExecutedFailed(operation, null);
                } else {
                    mLvTasks.setAdapter(new TaskListAdapter(TaskListActivity.this, taskList.tasks));
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showExceptionToast(exception);
            }
        };
        SimpleOperation operation = new SimpleOperation("/api/gold/task/list", TaskList.class, callback);
        getScheduler().sendBlockOperation(this, operation, getString(R.string.loading));
    }

    public static class TaskList extends JSONableObject {
        @JSONDict(key = "tasks")
        public ArrayList<CoinTask> tasks;
    }
}
