/*
 * Fixes the EHR database layout by naming the eight record classes that each get a table. It hands
 * out one shared helper for the file DB_NAME at schema version 1, created on the first
 * getInstance(Context) call.
 */
package me.garsavio.ehr.Database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.ehr.EHRTool.Diet.SurveyRecord;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartRecord;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.ehr.EHRTool.HealthTool;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;

/**
 * EHRDatabaseHelper
 *
 * The subclass of SQLiteOpenHelper, providing public
 * static getInstance() for single SQLiteOpenHelper usage for EHR package usage.
 *
 */

@SuppressLint("DefaultLocale")
public class EHRDatabaseHelper extends CYDatabaseHelper {
    /**
     * Shared helper, set only by getInstance(Context); later calls reuse it whatever context they
     * pass.
     */
    private static EHRDatabaseHelper dbHelper = null;

    public static final String DB_NAME = "springrain.doctor.ehr.db";

    @Override
    public Class<?>[] getTabledClasses(){
        // createTables walks this array from the end, so the FetalHeartRecord table is created
        // first and the HeartRateRecord table last.
        return new Class<?>[]{HeartRateRecord.class, SurveyRecord.class, BasicProfileRecord.class, BloodPressureRecord.class,
                GlucoseRecord.class, BodyTemperatureRecord.class, HealthTool.class, FetalHeartRecord.class};
    }

    public static EHRDatabaseHelper getInstance(Context context) {
        if (dbHelper == null)
            dbHelper = new EHRDatabaseHelper(context, DB_NAME, null, 1);
        return dbHelper;
    }

    /**
     * Returns null until getInstance(Context) has been called
     */
    public static EHRDatabaseHelper getInstance() {
        return dbHelper;
    }

    public EHRDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version) {
        super(context, name, factory, version);
    }
}
