package me.garsavio.askdoc;

import org.junit.Test;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListFragment;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Activities.MainActivity2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The job "find doctors", from the service tab's entries. */
public class FindDoctorsTest extends AppTestCase {

    @Test
    public void theServiceTabOpensTheDoctorListWithItsListFragment() throws Exception {
        loggedIn("13800000010");
        MainActivity2 main = home();
        click(main, "doc_service_layout_add_reg");
        DoctorListActivity list = open(waitForStart(DoctorListActivity.class));
        idle();
        DoctorListFragment fragment = (DoctorListFragment) list.getSupportFragmentManager()
                .findFragmentByTag(DoctorListFragment.class.getName());
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
    }
}
