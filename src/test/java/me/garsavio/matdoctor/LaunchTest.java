package me.garsavio.matdoctor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import me.garsavio.askdoc.DoctorService.DocServiceHomeFragment;
import me.garsavio.ehr.EHRCenterFamilyFrament;
import me.garsavio.matdoctor.Activities.Account.RegisterActivity40;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatWelcomeActivity;
import me.garsavio.matdoctor.Fragment.Knowledge.SelfCheckHomeFragment;
import me.garsavio.matdoctor.Fragment.UserCenter.UserCenterHomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job "launch": the host starts the launcher, which leads on to the first screen. */
public class LaunchTest extends AppTestCase {

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void aNewUserLandsOnTheRegisterScreenWithSkipAndLogin() throws Exception {
        MatWelcomeActivity welcome = open(launcherIntent());
        RegisterActivity40 register = follow();
        assertTrue(welcome.isFinishing());
        assertEquals("noLogin", register.getIntent().getStringExtra("k5"));
        assertEquals(View.VISIBLE, view(register, "register_linearLayout_jumporlogin").getVisibility());
        waitFor("the push setting sent at launch", () -> !server.state.pushFlags.isEmpty());
    }

    @Test
    public void aLoggedInUserLandsOnTheFourTabs() throws Exception {
        loggedIn("13800000002");

        open(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity2 main = follow();
        Class<?>[] tabs = {DocServiceHomeFragment.class, EHRCenterFamilyFrament.class,
                SelfCheckHomeFragment.class, UserCenterHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.tabIndexClicked(i);
            idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.cy_tab_content);
            assertEquals(tabs[i], shown.getClass());
            assertTrue(shown.isVisible());
        }
    }
}
