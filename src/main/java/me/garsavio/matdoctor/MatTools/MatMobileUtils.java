/*
 * Static helpers that read device state from Android system services: the device id from
 * TelephonyManager, and whether any network that ConnectivityManager reports is connected.
 */
package me.garsavio.matdoctor.MatTools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class MatMobileUtils {

	/**
	 * Get the imei of the device by TelephonyManager.
	 * @param mContext context
	 * @return the device id reported by TelephonyManager
	 */
	public static String getImei(Context mContext) {
		TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager reports, which may be null on a device without
		// telephony.
		String imei = mTm.getDeviceId();
		return imei;

	}
	
	 /**
	  * Returns true as soon as any reported network is CONNECTED. A null service, a null array or
	  * no connected entry gives false.
	  */
	 public static boolean isNetworkAvailable(Context context)  
     {  
         ConnectivityManager connectivity = (ConnectivityManager) context  
                 .getSystemService(Context.CONNECTIVITY_SERVICE);  
         if (connectivity == null)  
         {   
        	 return false;  
         }  
         else  
         {  
             NetworkInfo[] info = connectivity.getAllNetworkInfo();  
             if (info != null)   
             {  
                 for (int i = 0; i < info.length; i++)   
                 {  
                     // Prints the state and type of each entry it checks to standard output.
                     // Entries after the first connected one are not printed.
                     System.out.println(i + "===状态===" + info[i].getState());  
                     System.out.println(i + "===类型===" + info[i].getTypeName());  
                     if (info[i].getState() == NetworkInfo.State.CONNECTED)  
                     {  
                         return true;  
                     }  
                 }  
             }  
         }  
         return false;  
     }  
}
