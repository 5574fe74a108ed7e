/*
 * Saves and restores the message list as a JSON array string under the data file name given here.
 * Loading turns each array element into a MessageFlow through fromJSONObject. Saving writes each
 * entry's toJSONObject result in list order.
 */
package me.garsavio.matdoctor.Modules.MessageFlow.Data;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.datamanager.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgHistoryManager extends DataManager<ArrayList<MessageFlow>> {

	@Override
    public void getRemoteData(Context context, final OnGetRemoteDataListener listener) {
        
    }

    @Override
    protected String getDataFileName() {
        return "MsgHistoryManager";
    }

	@Override
	protected ArrayList<MessageFlow> localDataFromString(String data) {
		// Any exception ends parsing but keeps what was read: a failure at element 3 returns
		// elements 0 to 2, and text that is not a JSON array returns an empty list.
		ArrayList<MessageFlow> list = new ArrayList<MessageFlow>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i ++) {
			    JSONObject obj = array.getJSONObject(i);
			    MessageFlow msg = (MessageFlow) new MessageFlow().fromJSONObject(obj);
			    // Appending keeps the array order, and localDataToString writes in list
			    // order. A save followed by a load therefore keeps the order.
			    list.add(msg);
			}
		} catch (Exception e) {
			
		}
		
		return list;
	}

	@Override
	protected String localDataToString(ArrayList<MessageFlow> object) {
		JSONArray array = new JSONArray();
		for (MessageFlow m : object) {
			// Entries are written in list order, so index i of the list becomes index i of the
			// array.
			array.put(m.toJSONObject());
		}
		return array.toString();
	}

}
