/*
 * Lists the user's phone consultation history, loaded page by page through GetPhoneOrdersOperation
 * and drawn by PhoneHistoryViewHolder. Tapping a general order opens payment if the order is
 * unpaid, or the problem page otherwise. Tapping an emergency call opens its detail screen or its
 * waiting screen, depending on its status. The waiting screen is started with the item's position
 * as the request code, and onActivityResult uses that code to set the call's status to "r".
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.DoctorPhoneAskPayActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallDetailActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallWaitingActivity;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.data.PhoneOrder;
import me.garsavio.model.data.askdoctor.PhoneHistory;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetPhoneOrdersOperation;

public class PhoneHistoryFragment extends RemoteDataList2Fragment {

	@Override
	protected boolean silenceLoad() {
		return true;
	}
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		getListView().setDividerHeight(0);
		getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	@Override
	protected WebOperation getLoadDataWebOperation(int start, int size) {
		// Converts the list offset into a 1-based page number. For example, start 20 with size 10
		// gives page 3. A size of 0 would divide by zero.
		return new GetPhoneOrdersOperation(getWebOperationCallback(start), (start / size) + 1);
	}

	@Override
	protected G7BaseAdapter getListAdapter() {
		G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
		adapter.setHolderForObject(PhoneHistory.class, PhoneHistoryViewHolder.class);
		return adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				G7BaseAdapter adapter = (G7BaseAdapter) parent.getAdapter();
				// The row id, cast to int, serves as the adapter index here and later as the
				// request code for the waiting screen.
				PhoneHistory item = (PhoneHistory) adapter.getItem((int)id);
				
				if ("general".equals(item.getType())) {
					PhoneOrder order = item.getPhoneOrder();
					if (!order.isViewed()) {
						// The viewed flag changes only in memory, and nothing here refreshes the
						// list.
						order.setIsViewed(true);
					}
					
					// status 1: order not paid yet
					if (order.getStatus() == 1) {
						// The time is split at its first space into a date part and a time part.
						// If there is no space, index is -1 and substring(0, -1) throws.
						int index = order.getTime().indexOf(" ");
						NV.o(PhoneHistoryFragment.this.getActivity(),
								DoctorPhoneAskPayActivity.class, "h14", order.getOrderId(),
								"f4", order.getDoctorId(), 
								"f1", order.getProblemId(), 
								"h12", order.getTime().substring(0, index),
								"h13", order.getTime().substring(index + 1), 
								"f5", order.getDoctorName());
					}
					else {
						NV.o(PhoneHistoryFragment.this.getActivity(), 
								"me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM",
								"f1", order.getProblemId(),
								"h0", 1);
					}
				}
				else if ("emergency".equals(item.getType())) {
					// Statuses o, r and c open the detail screen with the whole call object.
					// Statuses n, na and a open the waiting screen for a result. Any other status
					// does nothing on tap.
					if ("o".equals(item.getEmergencyCall().status)
							|| "r".equals(item.getEmergencyCall().status)
							|| "c".equals(item.getEmergencyCall().status)) {
						NV.o(PhoneHistoryFragment.this, EmergencyCallDetailActivity.class,
								"z13", item.getEmergencyCall());
					} else if ("n".equals(item.getEmergencyCall().status)
							|| "na".equals(item.getEmergencyCall().status)
							|| "a".equals(item.getEmergencyCall().status)){
						NV.or(PhoneHistoryFragment.this, (int)id, 
								EmergencyCallWaitingActivity.class,
								"z0", item.getEmergencyCall().id, 
								"g12", item.getEmergencyCall().cellphone);
					}
					
				}
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the request code is the list position of the emergency call item
		if (requestCode >= 0 && requestCode < mAdapter.getCount() && resultCode == 256) {
			int position = requestCode;
			PhoneHistory item = (PhoneHistory) mAdapter.getItem(position);
			item.getEmergencyCall().status = "r";
			mAdapter.notifyDataSetChanged();
		}
	}
}
