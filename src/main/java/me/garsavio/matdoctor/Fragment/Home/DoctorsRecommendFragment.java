/*
 * Shows two horizontally scrolling rows of doctor cards: nearby doctors fetched by the province
 * that Baidu location reports, and recommended doctors fetched by clinic numbers. onCreate
 * registers a location listener on the app-wide LocationClient. onResume then starts locating if
 * the nearby list is empty, and fills the recommended list if it is empty. Logged-in users first
 * go through a monitored-object query, and parseObjectData/getClinicsByDim turn the result into a
 * clinic list; guests use a default list. Each successful response clears and refills its list,
 * then rebuilds that row's views. A shared scroll listener shows or hides each row's edge arrows
 * as it scrolls.
 */
package me.garsavio.matdoctor.Fragment.Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.View.ObservableScrollView;
import me.garsavio.matdoctor.costomview.ScrollHorizontalView;
import me.garsavio.matdoctor.data.MatDoctorData;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "fragment_doctors_recommend")
public class DoctorsRecommendFragment extends CYDoctorNetworkFragment implements ObservableScrollView.ScrollViewListener {

	@ViewBinding(idStr = "near_doctors_ll")
	private LinearLayout near_doctors_ll;

	@ViewBinding(idStr = "recommentd_doctors_ll")
	private LinearLayout recommentd_doctors_ll;

	/**
	 * left_1/right_1 are the nearby row's scroll arrows and left_2/right_2 the famous row's,
	 * toggled by MyComputeScrollListener.
	 */
	@ViewBinding(idStr = "left_1")
	private ImageView left_1;

	@ViewBinding(idStr = "right_1")
	private ImageView right_1;

	@ViewBinding(idStr = "left_2")
	private ImageView left_2;

	@ViewBinding(idStr = "right_2")
	private ImageView right_2;

	@ViewBinding(idStr = "nearby_sc")
	private ScrollHorizontalView nearby_sc;

	@ViewBinding(idStr = "famous_sc")
	private ScrollHorizontalView famous_sc;

	@ViewBinding(idStr = "nearby_rl")
	private RelativeLayout nearby_rl;

	@ViewBinding(idStr = "famous_rl")
	private RelativeLayout famous_rl;

	/**
	 * Each list is cleared and refilled on every successful response. onResume refetches only
	 * while a list is empty, so a loaded list suppresses further requests.
	 */
	ArrayList<MatDoctorData> nearbyDocList = new ArrayList<MatDoctorData>();
	ArrayList<MatDoctorData> famousDocList = new ArrayList<MatDoctorData>();
	/**
	 * Stays null until initView, and both fresh methods skip building cards while it is null.
	 */
	LayoutInflater lInflater = null;

	ArrayList<String> dimensionList = new ArrayList<String>();
	ArrayList<String> clinicList = new ArrayList<String>();
	/**
	 * Used as a set of dimension values (key equals value) taken from the monitored objects;
	 * parseObjectData rebuilds it and getClinicsByDim reads it.
	 */
	HashMap<String, String> clinicMap = new HashMap<String, String>();

	
	private QueryObjects mFamilies = new QueryObjects();
	/**
	 * True when any monitored object is 14 or younger by calendar-year difference; getClinicsByDim
	 * then adds clinic "2".
	 */
	boolean hasChild = false;

	/**
	 * One client is shared by the nearby and famous requests, and both reconfigure charset and a
	 * 3000 ms cache expiry before each send.
	 */
	HttpUtils_2 mHttp = new HttpUtils_2();

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	/**
	 * Maps clinic number strings to the department names shown on cards. Its 18 keys are exactly
	 * the default clinic list in getFamouDoctors.
	 */
	static HashMap<String, String> clinicNameMap = new HashMap<String, String>();
	static {
		clinicNameMap.put("1", "妇科");
		clinicNameMap.put("2", "儿科");
		clinicNameMap.put("3", "内科");
		clinicNameMap.put("4", "皮肤性病科");
		clinicNameMap.put("6", "营养科");
		clinicNameMap.put("7", "骨伤科");
		clinicNameMap.put("8", "男科");
		clinicNameMap.put("9", "外科");
		clinicNameMap.put("11", "肿瘤及防治科");
		clinicNameMap.put("12", "中医科");
		clinicNameMap.put("13", "口腔颌面科");
		clinicNameMap.put("14", "耳鼻咽喉科");
		clinicNameMap.put("15", "眼科");
		clinicNameMap.put("16", "整形美容科");
		clinicNameMap.put("17", "精神心理科");
		clinicNameMap.put("19", "基因检测科");
		clinicNameMap.put("21", "产科");
		clinicNameMap.put("22", "报告解读科");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The client is app-wide, so onDestroy must unregister this listener. initLocation must
		// run after this assignment because it calls setLocOption on the client.
		mLocationClient = MatDoctorApp.mLocationClient;
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initLocation();
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onDestroy() {
		// Unregistering and stopping keeps the shared client from calling into this fragment once
		// it is destroyed.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		lInflater = getActivity().getLayoutInflater();
		// One instance serves both rows; it tells them apart by comparing the reporting view
		// against nearby_sc and famous_sc.
		MyComputeScrollListener scrollListener = new MyComputeScrollListener();
		famous_sc.setComputeScrollListener(scrollListener);
		nearby_sc.setComputeScrollListener(scrollListener);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
	}

	public class MyComputeScrollListener implements
			ScrollHorizontalView.ComputeScrollListener {

		@Override
		public void computeScrollCallback(ScrollHorizontalView sc) {
			// paddingW is w_100_dip in pixels. The left arrow shows once scrollX exceeds it, and
			// the right arrow shows while scrollX is below the row content width minus 4*paddingW.
			// For example, with paddingW 200 px and content 1600 px wide, the left arrow appears
			// past 200 and the right arrow hides from 800 on.
			int paddingW = (int) getActivity().getResources().getDimension(
					R.dimen.w_100_dip);
			int scrollX = sc.getScrollX();
			ScrollHorizontalView scrollView = sc;
			if (scrollX > paddingW) {
				if (scrollView == nearby_sc) {
					left_1.setVisibility(View.VISIBLE);
				}else if (scrollView == famous_sc) {
					left_2.setVisibility(View.VISIBLE);
				}
			}else {
				if (scrollView == nearby_sc) {
					left_1.setVisibility(View.GONE);
				}else if (scrollView == famous_sc) {
					left_2.setVisibility(View.GONE);
				}
			}
			
			if (scrollView == nearby_sc) {
				if (scrollX < near_doctors_ll.getWidth() - (paddingW * 4)) {
					right_1.setVisibility(View.VISIBLE);
				}else {
					right_1.setVisibility(View.GONE);
				}
			}else if (scrollView == famous_sc) {
				if (scrollX < recommentd_doctors_ll.getWidth() - (paddingW * 4)) {
					right_2.setVisibility(View.VISIBLE);
				}else {
					right_2.setVisibility(View.GONE);
				}
			}
			
		}
		
	}
	
	 /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * The built string is only logged. When the province is empty nothing is saved or fetched
         * and the client keeps running, so a later periodic fix can still supply it.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location 
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            sb.append("\n省市 : ");
            sb.append(location.getProvince());

            String locationProvince = location.getProvince();
            if (!TextUtils.isEmpty(locationProvince)) {
            	SharedPreferences sharedPreferences = MatDoctorApp.mApp.getSharedPreferences("doctor_data_config", Context.MODE_PRIVATE);
                String lastProvince = sharedPreferences.getString("lastProvince", "");
                // Saves the latest province under "lastProvince" in doctor_data_config,
                // overwriting the previous one.
                sharedPreferences.edit().putString("lastProvince", locationProvince).commit();
                //定位请求并刷新页面
				getNearDoctors(locationProvince);
				// Stopping after the first usable province prevents each later periodic fix from
				// triggering another request. onResume restarts the client only while the nearby
				// list is still empty.
				mLocationClient.stop();
			}
            Log.i("BaiduLocationApiDem", sb.toString());
        }

    }



	/**
	 * Rebuilds the nearby row from nearbyDocList, hiding the whole section when the list is empty.
	 * Each card inflates view_doctor_info_item and fills name, department (via clinicNameMap),
	 * title and photo.
	 */
	public void freshNearbyDoctors(){
		near_doctors_ll.removeAllViews();
		
		if (nearbyDocList.size() == 0) {
			nearby_rl.setVisibility(View.GONE);
		}else {
			nearby_rl.setVisibility(View.VISIBLE);
			if (lInflater != null) {
				for (int i = 0; i < nearbyDocList.size(); i++) {
					View item = lInflater.inflate(R.layout.view_doctor_info_item, null, false);
					TextView doctor_name = (TextView) item.findViewById(R.id.doctor_name);
					TextView doctor_department = (TextView) item.findViewById(R.id.doctor_department);
					TextView doctor_title = (TextView) item.findViewById(R.id.doctor_title);
					RoundedImageView photo = (RoundedImageView) item.findViewById(R.id.doctor_photo);
					

					MatDoctorData mdd = nearbyDocList.get(i);
					doctor_name.setText(mdd.getName());
					// A clinic number missing from clinicNameMap yields null, which the TextView
					// shows as empty text.
					String clinic = clinicNameMap.get(mdd.getClinic_no());
					doctor_department.setText(clinic);
					doctor_title.setText(mdd.getTitle());
					photo.setImageURL(mdd.getImage(), getActivity());
					
					near_doctors_ll.addView(item);
					
							String doctorId = mdd.getId();
							final String doctorName = mdd.getName();
							item.setOnClickListener(new View.OnClickListener() {
								
			                    @Override
			                    public void onClick(View v) {
			                		// Cards whose id is empty or "-1" do nothing on click. Others
			                		// open ClinicDoctorHomeActivity with the id under "f4" and the
			                		// name under "f5".
			                		if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("-1")) {
			                			NV.o(DoctorsRecommendFragment.this, ClinicDoctorHomeActivity.class, 
												"f4", doctorId , "f5", doctorName);
			                		}
			                    }
			                });
				}
				
			}
		}
		
	}
	
	/**
	 * Same card building as freshNearbyDoctors, but the loop sits outside the visibility branch.
	 * With an empty list it runs zero times, so the outcome is the same.
	 */
	public void freshFamousDoctors(){
		recommentd_doctors_ll.removeAllViews();
		
		if (famousDocList.size() == 0) {
			famous_rl.setVisibility(View.GONE);
		}else {
			famous_rl.setVisibility(View.VISIBLE);
		}
		
		if (lInflater != null) {
			for (int i = 0; i < famousDocList.size(); i++) {
				View item = lInflater.inflate(R.layout.view_doctor_info_item, null, false);
				TextView doctor_name = (TextView) item.findViewById(R.id.doctor_name);
				TextView doctor_department = (TextView) item.findViewById(R.id.doctor_department);
				TextView doctor_title = (TextView) item.findViewById(R.id.doctor_title);
				RoundedImageView photo = (RoundedImageView) item.findViewById(R.id.doctor_photo);
				
				MatDoctorData mdd = famousDocList.get(i);
				doctor_name.setText(mdd.getName());
				String clinic = clinicNameMap.get(mdd.getClinic_no());
				doctor_department.setText(clinic);
				photo.setImageURL(mdd.getImage(), getActivity());
				doctor_title.setText(mdd.getTitle());
				
				recommentd_doctors_ll.addView(item);
				
				String doctorId = mdd.getId();
				final String doctorName = mdd.getName();
				item.setOnClickListener(new View.OnClickListener() {
					
                    @Override
                    public void onClick(View v) {
                		if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("-1")) {
                			NV.o(DoctorsRecommendFragment.this, ClinicDoctorHomeActivity.class, 
									"f4", doctorId , "f5", doctorName);
                		}
                    }
                });
			}
			
		}
	}
	
	public void freshRecommendDoctors(){
	}
	
	@Override
	public void onResume() {
		SharedPreferences sharedPreferences = MatDoctorApp.mApp.getSharedPreferences("doctor_data_config", Context.MODE_PRIVATE);
        String lastProvince = sharedPreferences.getString("lastProvince", "");
        String lastClinicList = sharedPreferences.getString("lastClinicList", "");
        
        // Locating again is needed only when no nearby doctors have loaded yet.
        if (nearbyDocList == null || nearbyDocList.size() == 0) {
        	mLocationClient.start();	
		}
        // Logged-in users get clinics derived from their monitored objects through getObjectsData.
        // Guests pass "", which getFamouDoctors replaces with the default list.
        if (famousDocList == null || famousDocList.size() == 0) {
        	if (User.getUser(MatDoctorApp.mApp).isLoggedIn()) {
        		getObjectsData();
			}else {
				getFamouDoctors("");
			}
		}
		super.onResume();
	}
	
	/**
	 * Sends a GET with the province and an empty clinic parameter. A parse exception shows a toast
	 * and hides the section, and a network failure also hides it.
	 */
	protected void getNearDoctors(String locaction){
		
		mHttp.configResponseTextCharset("utf-8");
        mHttp.configCurrentHttpCacheExpiry(3000);
        mHttp.send(HttpRequest.HttpMethod.GET,
                MatDoctorApp.mApp.getString(R.string.doctor_recommend_host) + "/partner/mat/doctor/recommend/?province=" + locaction + "&clinic=",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                        	List<MatDoctorData> tmpData = JSONableObject.listFromJSONString(responseInfo.result, MatDoctorData.class);
                        	// A null parse result keeps the previous list, but the row is still
                        	// rebuilt from it.
                        	if (tmpData != null) {
                        		if (nearbyDocList != null) {
                        			nearbyDocList.clear();
                				}
                        		nearbyDocList.addAll(tmpData);
							}
                            freshNearbyDoctors();
                        } catch (Exception e) {
                            Toast.makeText(MatDoctorApp.mApp, "返回结果错误", Toast.LENGTH_LONG).show();
                            nearby_rl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                      nearby_rl.setVisibility(View.GONE);
                    }

                });
	}
	
	/**
	 * Queries the user's monitored objects; on success parseObjectData derives clinics and
	 * requests recommended doctors. A failure does nothing, so the famous list stays empty and
	 * onResume will try again.
	 */
	public  void getObjectsData() {
		WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                mFamilies = (QueryObjects)data.getData();
                parseObjectData(mFamilies);
            }
            
            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // network error etc.
                
            } 
        };
        
        getScheduler().sendOperation(
                new MatOperation(MatDoctorApp.mApp, 
                        "MSG_QUERY_MONITORED_OBJECT_REQ", 
                        new Object[] {"objects", ""},
                        true,
                        false,
                        QueryObjects.class,
                        callback)
                );
	}
	
	/**
	 * An empty clinicList becomes the default of every clinicNameMap key. The same path is then
	 * requested twice: once through mHttp and once as a SimpleOperation on the scheduler. Each
	 * success replaces famousDocList and rebuilds the row, so it can be rebuilt twice.
	 */
	protected void getFamouDoctors(String clinicList){
		
		mHttp.configResponseTextCharset("utf-8");
        mHttp.configCurrentHttpCacheExpiry(3000);
        if (TextUtils.isEmpty(clinicList)) {
        	clinicList = "1,2,3,4,6,7,8,9,11,12,13,14,15,16,17,19,21,22";
		}
        
        mHttp.send(HttpRequest.HttpMethod.GET,
                MatDoctorApp.mApp.getString(R.string.doctor_recommend_host) + "/partner/mat/doctor/recommend/?clinic=" + clinicList,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                        	List<MatDoctorData> tmpData = JSONableObject.listFromJSONString(responseInfo.result, MatDoctorData.class);
                        	if (tmpData != null) {
                        		if (famousDocList != null) {
                        			famousDocList.clear();
                				}
                        		famousDocList.addAll(tmpData);
							}
                            freshFamousDoctors();
                        } catch (Exception e) {
                            Toast.makeText(MatDoctorApp.mApp, "返回结果错误", Toast.LENGTH_LONG).show();
                            famous_rl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                      famous_rl.setVisibility(View.GONE);
                    }

                });
		
		
		SimpleOperation operation;

        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                // The cast relies on parseResponseString wrapping the list that listFromJSONString
                // returns. A null list leaves famousDocList unchanged before the rebuild.
                ArrayList<MatDoctorData> tmpData = (ArrayList<MatDoctorData>)data.getData();

            	if (tmpData != null) {
            		if (famousDocList != null) {
            			famousDocList.clear();
    				}
            		famousDocList.addAll(tmpData);
				}
            	freshFamousDoctors();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception e) {
                
            }
        };
        if (TextUtils.isEmpty(clinicList)) {
        	clinicList = "1,2,3,4,6,7,8,9,11,12,13,14,15,16,17,19,21,22";
		}
        operation = new SimpleOperation("/partner/mat/doctor/recommend/?clinic="+clinicList, MatDoctorData.class, new String[]{}, G7HttpMethod.GET, callback){

            @Override
            protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String responseStr) {
                WebOperation.WebOperationRequestResult result = null;
                try {
                	List<MatDoctorData> doctor = JSONableObject.listFromJSONString(responseStr, MatDoctorData.class);
                    
                    result = new WebOperation.WebOperationRequestResult(doctor);
                } catch (Exception e) {
                    Toast.makeText(context, "返回结果错误", 3000);
                }
                return result;
            }

            @Override
            public Object parseContent(String content) {
                return parseResponseString(context, content);
            }
            
        };
        
        operation.sendOperation(getScheduler());
        
	}
	
	/**
	 * For each object, birthday is read as epoch milliseconds and only year numbers are compared.
	 * A difference of 14 counts as a child and 15 does not, whatever the month. A null qObject or
	 * null objects list sends no request at all.
	 */
	public void parseObjectData(QueryObjects qObject){
		// hasChild and clinicMap are recomputed on each response, so only the current
		// dimensions count.
		hasChild = false;
		clinicMap.clear();
		if (qObject != null && qObject.objects != null) {
			for (int i = 0; i < qObject.objects.size(); i++) {
				MatMonitoredObjectOperation.MATMonitoredObject mmo = qObject.objects.get(i);
				ArrayList<Integer> tmpDimList = mmo.getDimensionIntValueArray();
				Calendar can=Calendar.getInstance();
		        int curYear = can.get(Calendar.YEAR);
				long time = mmo.birthday;
				can.setTimeInMillis(time);
				int birthYear = can.get(Calendar.YEAR);
				if ((curYear - birthYear) <= 14) {
					hasChild = true;
				}
				if (tmpDimList != null) {
					for (int j = 0; j < tmpDimList.size(); j++) {
						Integer dim = tmpDimList.get(j);
						if (dim != null) {
							String dimStr = dim+"";
							clinicMap.put(dimStr, dimStr);
						}
					}
				}
				
			}
			String clinicStr = getClinicsByDim();
			SharedPreferences sharedPreferences = MatDoctorApp.mApp.getSharedPreferences("doctor_data_config", Context.MODE_PRIVATE);
            String lastClinicList = sharedPreferences.getString("lastClinicList", "");
            // lastClinicList is written only when a non-empty result differs from what is stored.
            if (!TextUtils.isEmpty(clinicStr) && !clinicStr.equals(lastClinicList)) {
                sharedPreferences.edit().putString("lastClinicList", clinicStr).commit();
			}
			// Both branches end in getFamouDoctors; an empty string falls back to the default
			// clinic list there.
			if (!TextUtils.isEmpty(clinicStr)) {
				getFamouDoctors(clinicStr);
			}else {
				getFamouDoctors("");
			}
			
		}
	}
	
	/**
	 * Maps dimensions to clinic numbers: 1 and 5 give "21", 2 and 3 give "3", and 4 or any other
	 * value gives nothing; hasChild puts "2" first. Duplicates are kept, so dims {2,3} give "3,3".
	 * Apart from the leading "2", order follows HashMap iteration. For example, hasChild with dims
	 * {1,3} gives "2,21,3" or "2,3,21".
	 */
	public String getClinicsByDim(){
		StringBuffer clinicNoBuf = new StringBuffer();
		if (hasChild) {
			clinicNoBuf.append("2");
			clinicNoBuf.append(",");
		}
		for (String dim : clinicMap.keySet()) {
			if (!TextUtils.isEmpty(dim)) {
				if (dim.equals("1")) {
					clinicNoBuf.append("21");//产科
					clinicNoBuf.append(",");
				}else if (dim.equals("2")) {
					clinicNoBuf.append("3");//内科
					clinicNoBuf.append(",");
				}else if (dim.equals("3")) {
					clinicNoBuf.append("3");//内科
					clinicNoBuf.append(",");
				}else if (dim.equals("4")) {
					// no clinic for this dimension
				}else if (dim.equals("5")) {
					clinicNoBuf.append("21");//产科
					clinicNoBuf.append(",");
				}
			}
		}
		
		String endStr = clinicNoBuf.toString();
		// Every number is followed by a comma, so the last one is trimmed; with nothing appended
		// the result is "".
		if (endStr.endsWith(",")) {
			endStr = clinicNoBuf.substring(0, clinicNoBuf.length() - 1);
		}
		return endStr;
	}
	

	/**
     * 设置相关参数
     */
    private void initLocation(){
        // High-accuracy mode, gcj02 coordinates and a 10000 ms scan span give periodic fixes until
        // stop(). setIsNeedAddress(true) is needed for the address fields that onReceiveLocation
        // reads through getProvince.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        int span=10000;
        option.setScanSpan(span);// request interval in ms
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }
    
    
    
    /**
     * Inner Classes
     */
    public static class QueryObjects extends MatOperation.MatResonseJsonObject {

        @JSONDict(key = { "objects"})
        public ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> objects;
    }
}
