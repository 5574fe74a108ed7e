/*
 * Holds integer schema versions. DatabaseHelper compares the stored db_version row against
 * DB_VERSION.
 */
package me.garsavio.knowledge.db;

public class Constants {

	public static final int DB_DRUG_VERSION = 5;

	public static final int DB_CHECKUPS_VERSION = 1;

	public static final int DB_VERSION = 5;
}
