/*
 * Loads the signed-in user's level, experience and privilege tiers from "/api/gold/user_privilege"
 * with a blocking operation, then fills the header and the tier list. On success refreshView picks
 * the first tier in list order whose required experience is above the user's, and uses it for the
 * distance text, the fraction and the experience bar rate. The adapter and each row's holder get
 * the same experience value and use it to draw every level badge as enabled or disabled. A footer
 * row for the next, unopened level is attached before the adapter is set.
 */
package me.garsavio.matdoctor.Modules.CoinModule;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_my_privilege")
public class UserPrivilegeActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "mytask_tv_name")
    private TextView mTvName;
    @ViewBinding(idStr = "mytask_tv_level")
    private TextView mTvLevel;
    @ViewBinding(idStr = "mytask_tv_distance")
    private TextView mTvDistance;
    @ViewBinding(idStr = "mytask_tv_growth")
    private TextView mTvGrowth;
    @ViewBinding(idStr = "mytask_tv_fraction")
    private TextView mTvFraction;
    @ViewBinding(idStr = "mytask_eb_experience")
    private ExperienceBar mEbExperience;
    @ViewBinding(idStr = "mytask_lv_privileges")
    private ListView mLvPrivileges;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle("我的特权");
        // The name comes from the locally stored user, so it is shown before the network request
        // returns.
        mTvName.setText(User.getUser(this).getDisplayName());

        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                UserInfo info = (UserInfo) result.getData();
                if (info == null) {
                    // A null payload takes the failure path, so the user sees the same network
                    // error toast as for a real failure.
                    operationExecutedFailed(operation, null);
                } else {
                    refreshView(info);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showToast(R.string.network_error);
            }
        };
        SimpleOperation operation = new SimpleOperation("/api/gold/user_privilege", UserInfo.class, callback);
        // The operation is sent as blocking, and only a successful, non-null response reaches
        // refreshView.
        getScheduler().sendBlockOperation(this, operation);
    }

    private void refreshView(UserInfo info) {
        mTvLevel.setText("Lv" + info.level);
        mTvGrowth.setText("成长值 " + info.experience);

        // Stays true when the list is empty or every tier is already reached, which selects the
        // max-level display below.
        boolean isMax = true;
        for (Privilege privilege : info.privileges) {
            // Tiers already reached are skipped. For example, with experience 150 and tiers
            // needing 0, 100 and 300, the loop stops at 300 and shows a distance of 150.
            if (info.experience >= privilege.experience) {
                continue;
            }
            isMax = false;
            int distance = privilege.experience - info.experience;
            mTvDistance.setText("离升级还需要" + distance + "成长值");

            mTvFraction.setText(info.experience + "/" + privilege.experience);
            // The float cast avoids integer division. With 150 of 300 the rate is 0.5, where int
            // division would give 0.
            float rate = (float) info.experience / privilege.experience;
            mEbExperience.setRate(rate);
            break;
        }
        if (isMax) {
            mTvFraction.setText(String.valueOf(info.experience));
            // When no tier is above the user's experience, the bar is full and the fraction shows
            // only the raw experience.
            mEbExperience.setRate(1);
        }

        View footer = getLayoutInflater().inflate(R.layout.cell_privilege, null);
        TextView level = (TextView) footer.findViewById(R.id.privilege_tv_level);
        // The footer shows one level past the last tier, so three tiers give "Lv4".
        level.setText("Lv" + (info.privileges.size() + 1));
        ((TextView) footer.findViewById(R.id.privilege_tv_description)).setText("更多等级特权");
        ((TextView) footer.findViewById(R.id.privilege_tv_growth)).setText("即将开放，敬请期待");
        // On older Android versions ListView requires footers to be added before setAdapter, so
        // this order matters.
        mLvPrivileges.addFooterView(footer);
        PrivilegeAdapter adapter = new PrivilegeAdapter();
        adapter.setPrivileges(info.privileges, info.experience);
        mLvPrivileges.setAdapter(adapter);
    }

    private class PrivilegeAdapter extends BaseAdapter {

        /**
         * These hold the same list reference and value passed to setPrivileges, and rows are built
         * from them.
         */
        private ArrayList<Privilege> mPrivileges;
        private int mExperience;

        public void setPrivileges(ArrayList<Privilege> privileges, int experience) {
            mPrivileges = privileges;
            mExperience = experience;
        }

        @Override
        public int getCount() {
            return mPrivileges == null ? 0 : mPrivileges.size();
        }

        @Override
        public Object getItem(int position) {
            return mPrivileges == null ? null : mPrivileges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cell_privilege, null);
            }
            PrivilegeHolder holder = (PrivilegeHolder) convertView.getTag();
            if (holder == null) {
                holder = new PrivilegeHolder(convertView);
            }
            // Row level is the position plus one, so the first tier shows as Lv1.
            holder.setData(mPrivileges.get(position), position + 1, mExperience);
            return convertView;
        }

    }

    public static class PrivilegeHolder {

        private TextView mTvLevel;
        private TextView mTvDescription;
        private TextView mTvGrowth;

        public PrivilegeHolder(View convertView) {
            mTvLevel = (TextView) convertView.findViewById(R.id.privilege_tv_level);
            mTvDescription = (TextView) convertView.findViewById(R.id.privilege_tv_description);
            mTvGrowth = (TextView) convertView.findViewById(R.id.privilege_tv_growth);
        }

        public void setData(Privilege obj, int level, int experience) {
            mTvLevel.setText("Lv" + level);
            // The badge is enabled once experience reaches the requirement. A tier needing 100 is
            // enabled at exactly 100 experience.
            mTvLevel.setBackgroundResource(obj.experience > experience ? R.drawable.bkg_privilege_disable : R.drawable.bkg_privilege_enable);
            mTvDescription.setText(obj.introduction);
            // The growth requirement is hidden for level 1 and shown for every higher level.
            if (level > 1) {
                mTvGrowth.setText("所需成长值：" + obj.experience);
                mTvGrowth.setVisibility(View.VISIBLE);
            } else {
                mTvGrowth.setVisibility(View.GONE);
            }
        }

    }

    public static class UserInfo extends JSONableObject {
        @JSONDict(key = "gold_num")
        public String gold;
        @JSONDict(key = "experience")
        public int experience;
        @JSONDict(key = "level")
        public int level;
        /**
         * refreshView takes the first unreached tier in this array's order as the next level.
         */
        @JSONDict(key = "privilege")
        public ArrayList<Privilege> privileges;
    }

    public static class Privilege extends JSONableObject {
        @JSONDict(key = "introduction")
        public String introduction;
        @JSONDict(key = "required_experience")
        public int experience;
    }
}
