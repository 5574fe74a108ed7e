/*
 * Extends the shared record list so each blood-pressure entry also carries the heart-rate reading
 * taken at the same moment. After the base class reloads the list, the heart-rate records in the
 * list's time span are fetched and paired by equal timestamps. The adapter is then told to redraw.
 */
package me.garsavio.ehr.EHRTarget.BloodPressure;

import java.util.List;

import me.garsavio.ehr.EHRTarget.EHRTargetRecordsFragment;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;

public class BloodPressureRecordsFragment extends EHRTargetRecordsFragment {
    @Override
    protected boolean updateRecordList() {
        // When the base reload reports failure, pairing and the redraw are skipped.
        if( !super.updateRecordList()) {
            return false;
        }

        addHeartRateToBloodPressure(getData());

        mAdapter.notifyDataSetChanged();

        return true;
    }

    private void addHeartRateToBloodPressure(List<BloodPressureRecord> dataList) {
        long fromMills = dataList.get(0).getDateTimeMills();
        long toMills = dataList.get(dataList.size() - 1).getDateTimeMills();
        List<HeartRateRecord> hrdatas = (List<HeartRateRecord>)getEHRDataManager()
                .getEHRRecordsOfTimeRange(HeartRateRecord.class, getEHRDataManager().getCurrentEhrID(),
                        toMills, fromMills, false);
        if (hrdatas != null && !hrdatas.isEmpty()) {
            int bindex = 0;
            int hindex = 0;

            // Two-pointer walk that pairs correctly only if both lists are ordered newest first.
            // On a match both indexes advance; a newer pressure time skips that pressure entry; a
            // newer heart time skips that heart entry. Example: pressure times 300,200,100 and
            // heart times 250,200: 300>250 skips 300, 200 pairs, then the heart list is used up.
            while (bindex < dataList.size() && hindex < hrdatas.size()) {
                long bvalue = dataList.get(bindex).getDateTimeMills();
                long hvalue = hrdatas.get(hindex).getDateTimeMills();

                if (bvalue == hvalue) {
                    dataList.get(bindex).setHeartRateRecord(hrdatas.get(hindex));

                    ++bindex;
                    ++hindex;
                }
                else if (bvalue > hvalue) {
                    ++bindex;
                }
                else if (bvalue < hvalue) {
                    ++hindex;
                }
            }
        }
    }
}
