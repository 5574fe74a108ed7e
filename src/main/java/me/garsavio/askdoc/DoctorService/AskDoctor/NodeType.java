/*
 * String codes for node kinds. One group, with 39 in the names, uses words plus "1"; the other
 * uses numeric strings. Codes are compared as strings.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

public class NodeType{
	
	public static final String NodeType39Checkup = "checkup";
	public static final String NodeType39Drug = "drug";
	public static final String NodeType39Disease = "disease";
	public static final String NodeType39Symptom = "1";
	
	
	public static final String NodeTypeSymptom = "8";
	public static final String NodeTypeDisease = "7";
	public static final String NodeTypeDepartment = "10";
	public static final String NodeTypeHospital = "11";
}
