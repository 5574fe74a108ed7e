package me.garsavio.model.dailyreq;

import java.util.ArrayList;

import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicInfo;

public class DefaultDailyRequest {

	/**
	 * Flat pairs of (news type, tab name); the length must stay even or NEWS_TABS[i + 1] goes out
	 * of bounds.
	 */
	private final static String[] NEWS_TABS = {
		"", "热点",
		"MYBJ", "育儿",
		"XLQX,LXXZ", "两性",
		"HYH", "红与黑"
	};
	
	public static ArrayList<NewsTab> getDefaultNewsTabList() {
		ArrayList<NewsTab> list = new ArrayList<NewsTab>();
		
		// Steps by 2, so each pair becomes one tab.
		for(int i = 0;i < NEWS_TABS.length; i+= 2) {
			NewsTab tab = new NewsTab(NEWS_TABS[i], NEWS_TABS[i + 1]);
			list.add(tab);
		}
		return list;
	}

	private static String[] clinicNames = {
		"妇产科", "儿科", "内科", "皮肤性病科", "内分泌科", "营养科", "骨科", "男性泌尿科", 
		"外科", "心血管科", "肿瘤科", "中医科", "口腔科", "耳鼻喉科", "眼科", "整形美容科", "心理科", "脑神经科"
		};
	public static int[] clinicIcons = {
		R.drawable.clinic_01_icon, R.drawable.clinic_02_icon, R.drawable.clinic_03_icon, R.drawable.clinic_04_icon, 
		R.drawable.clinic_05_icon, R.drawable.clinic_06_icon, R.drawable.clinic_07_icon, R.drawable.clinic_08_icon, 
		R.drawable.clinic_09_icon, R.drawable.clinic_10_icon, R.drawable.clinic_11_icon, R.drawable.clinic_12_icon, 
		R.drawable.clinic_13_icon, R.drawable.clinic_14_icon, R.drawable.clinic_15_icon, R.drawable.clinic_16_icon, 
		R.drawable.clinic_17_icon, R.drawable.clinic_18_icon, R.drawable.clinic_19_icon, R.drawable.clinic_20_icon, 
		R.drawable.clinic_21_icon, R.drawable.clinic_22_icon};
	
	public static ArrayList<ClinicInfo> getDefaultClinic() {
		ArrayList<ClinicInfo> list = new ArrayList<ClinicInfo>();
		
		for(int i = 0;i < clinicNames.length; i ++) {
			// IDs are 1-based: the name at index 0 gets ID 1.
			ClinicInfo info = new ClinicInfo(i + 1, clinicNames[i], "", "", "", "", null);
			list.add(info);
		}
		return list;
	}
	
}
