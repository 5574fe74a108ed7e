package me.garsavio.knowledge;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.knowledge.db.SymptomsDbHelper;
import me.garsavio.knowledge.selfcheck.GroupedDiseasesManager;
import me.garsavio.matdoctor.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The raw data of the self check and the drug library, opened and read the way their readers do. */
public class RawDataTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theSymptomsDatabaseIsCopiedFromRawAndAnswersTheHelpersQueries() {
        SymptomsDbHelper db = SymptomsDbHelper.getInstance(app);
        db.initDatabaseNew();
        assertTrue(db.databaseJoined());

        // the self-check result names the related symptoms the server sends by sid
        assertEquals("发热", db.getSymptomName("101"));
    }

    @Test
    public void theBodyMapsListSymptomsPerBodyPartAndEachSexItsOwnGenitals() {
        List<SymptomManager.Body> male = SymptomManager.getMaleMap(app);
        List<SymptomManager.Body> female = SymptomManager.getFemaleMap(app);
        assertEquals("发热", male.get(0).symptoms.get(0).name);
        assertEquals("101", male.get(0).symptoms.get(0).id);
        for (List<SymptomManager.Body> map : Arrays.asList(male, female)) {
            for (SymptomManager.Body body : map) {
                assertFalse(body.name, body.symptoms.isEmpty());
            }
        }
        assertTrue(ids(male).contains(SymptomManager.BodyId.GENITALS_MALE.ordinal()));
        assertFalse(ids(male).contains(SymptomManager.BodyId.GENITALS_FEMALE.ordinal()));
        assertTrue(ids(female).contains(SymptomManager.BodyId.GENITALS_FEMALE.ordinal()));
        assertFalse(ids(female).contains(SymptomManager.BodyId.GENITALS_MALE.ordinal()));
    }

    @Test
    public void theGroupedDiseasesGiveFivePopulationGroupsThenTheClinics() {
        GroupedDiseasesManager manager = GroupedDiseasesManager.getInstance(app);
        List<GroupedDiseasesManager.Diseases> people = manager.getGroups(GroupedDiseasesManager.GROUPFAMILY_PEOPLE);
        List<GroupedDiseasesManager.Diseases> clinics = manager.getGroups(GroupedDiseasesManager.GROUPFAMILY_CLINIC);
        assertEquals(5, people.size());
        assertEquals("上班族", people.get(0).category);
        assertEquals("颈椎病", people.get(0).names.get(0));
        assertFalse(clinics.isEmpty());
        for (GroupedDiseasesManager.Diseases d : clinics) {
            assertFalse(d.category, d.names.isEmpty());
        }
    }

    @Test
    public void theDrugLibraryListsTheDrugsGroupedByCapital() throws Exception {
        DrugsListActivity activity = open(new Intent(app, DrugsListActivity.class));
        ListView list = (ListView) view(activity, "data_listview");
        waitFor("the drug list", () -> list.getCount() > 0);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Object row = list.getItemAtPosition(i);
            rows.add(row instanceof String ? (String) row : ((SearchListFragment.HealthItem) row).getName());
        }
        assertEquals(Arrays.asList("A", "阿莫西林胶囊", "阿奇霉素片", "阿司匹林肠溶片", "奥美拉唑肠溶胶囊", "B", "板蓝根颗粒"), rows);
    }

    private static List<Integer> ids(List<SymptomManager.Body> bodies) {
        List<Integer> out = new ArrayList<>();
        for (SymptomManager.Body b : bodies) {
            out.add(b.id);
        }
        return out;
    }
}
