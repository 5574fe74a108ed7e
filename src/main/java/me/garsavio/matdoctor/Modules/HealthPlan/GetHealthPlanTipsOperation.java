/*
 * Requests health plan tips with a GET query carrying last_time, and turns the
 * "health_program_list" array into HealthPlan objects. Any parse exception empties the list, so
 * the result always holds a list, possibly empty, and never a partly parsed one.
 */
package me.garsavio.matdoctor.Modules.HealthPlan;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import me.garsavio.matdoctor.Modules.HealthPlan.Data.HealthPlan;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHealthPlanTipsOperation extends WebGetOperation {

    private String mLastTime;

    public GetHealthPlanTipsOperation(String lastTime, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.mLastTime = lastTime;
    }

    @Override
    public String buildUrlQuery() {
        // The value is appended as it stands, without encoding, so a null lastTime becomes the
        // text "null".
        return "/api/health_tools/list_text?last_time=" + this.mLastTime;
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String string) {
        ArrayList<HealthPlan> plansList = new ArrayList<HealthPlan>();
        try {
            JSONObject obj = new JSONObject(string);
            JSONArray plansArray = obj.getJSONArray("health_program_list");
            for (int i = 0; i < plansArray.length(); ++i) {
                HealthPlan healthPlan = (HealthPlan)new HealthPlan().fromJSONObject(plansArray.getJSONObject(i));
                plansList.add(healthPlan);
            }
            Log.e("TIP", "" + plansList.size());
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing here discards plans parsed before the failure.
            plansList.clear();
        }
        return new WebOperation.WebOperationRequestResult(plansList);
    }
}
