/*
 * Converts one hexadecimal digit character to its value: '0' to '9' give 0 to 9, 'A' to 'F' give
 * 10 to 15, and anything else, lowercase letters included, gives 0.
 */
package me.garsavio.ehr.EHRDevices;

public class DataUtils {
	public final static String SP_NAME = "thermometer_sp";
	public static int toOci(char t){
		int i;
		try{
			i = Integer.parseInt(t+"");
		}catch(Exception e){
			if('A' == t){
				i = 10;
			}else if('B' == t){
				i = 11;
			}else if('C' == t){
				i = 12;
			}else if('D' == t){
				i = 13;
			}else if('E' == t){
				i = 14;
			}else if('F' == t){
				i = 15;
			}else{
				i = 0;
			}
		}
		return i;
	}
}
