package me.garsavio.matdoctor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.garsavio.G7Annotation.Navigator.AN;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.RequestCacheManager;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.G7Annotation.Utils.ReflectUtils;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPayActivity;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.dialog.NumberPickerDialog;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.matdoctor.Activities.Account.FindPasswordActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingsActivity;
import me.garsavio.matdoctor.Modules.CYAct.CYActWapActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramBabyWeightActivity;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.payment.activity.PayViaWapActivity;
import me.garsavio.widget.widget.TriangleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the G7Annotation framework the screens rest on, through the app's own screens and
 * model classes: view and fragment binding, click wiring, intent arguments, JSON mapping,
 * navigation, preferences and broadcast responders.
 */
public class FrameworkTest extends AppTestCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the activities started so far. */
    private static void drainStarted() {
        while (nextStarted() != null) {
            // skip
        }
    }

    private static String className(Intent intent) {
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void privateViewsOfASuperclassAreBoundAndARebindOnAHeaderKeepsThem() throws Exception {
        ThankDoctorActivity thank = open(NV.buildIntent(app(), ThankDoctorActivity.class, "f4", "1001", "f1", "2001"));
        idle();
        RefreshableListFragment list = (RefreshableListFragment) thank.getSupportFragmentManager()
                .findFragmentById(R.id.refreshablelist_layout_fragment_container);
        // mListView is a private field of RefreshableListFragment, two classes above the fragment;
        // the fragment then binds its header layout, where that list is not to be found.
        assertSame(list.getView().findViewById(R.id.refreshable_listview_listview), list.getListView());
        assertEquals("refresh header and the doctor header", 2, list.getListView().getHeaderViewsCount());
    }

    @Test
    public void theWeightRowAndItsIconBothOpenThePicker() throws Exception {
        PreferenceUtils.setPreference(app(), "baby_weight", "05.0");
        HealthProgramBabyWeightActivity weight = open(new Intent(app(), HealthProgramBabyWeightActivity.class));
        assertEquals("5.0 公斤", ((TextView) view(weight, "baby_weight_text_view_weight")).getText().toString());

        click(weight, "baby_weight_relative_layout_weight");    // @ViewBinding(click = "chooseWeight")
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof NumberPickerDialog && first.isShowing());
        first.dismiss();
        click(weight, "baby_weight_image_view_weight");         // @ClickResponder chooseWeight
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second instanceof NumberPickerDialog && second.isShowing());
    }

    @Test
    public void settingsLinksOpenTheDeclaredWebScreensWithTheirPage() throws Exception {
        SettingsActivity settings = open(new Intent(app(), SettingsActivity.class));
        drainStarted();
        click(settings, "settings_text_view_statement");
        // CommonWebViewActivity40 is declared itself, so none of its declared subclasses stands in.
        assertEquals(CommonWebViewActivity40.class.getName(), className(nextStarted()));

        click(settings, "settings_text_view_team");
        CYActWapActivity team = open(nextStarted());
        // The web view fragment is a private field and the page a protected @IntentArgs field of
        // the superclass CommonWebViewActivity40.
        String url = shadowOf(team.getWebViewFragment().getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18090/webapp/team/"));
        assertEquals("我们的团队", ((TextView) view(team, "action_bar_textview_title")).getText().toString());
    }

    @Test
    public void aUrlWithoutAScreenOpensNothingAndARegisteredOneItsScreen() throws Exception {
        AN.explorePackage(app());
        drainStarted();
        AN.of(app(), "garsavio://no/such/page/", Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(nextStarted());
        AN.of(app(), "garsavio://pay/wap/", Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(PayViaWapActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTriangleGivenNoColourStillDraws() {
        TriangleView triangle = new TriangleView(app());
        triangle.layout(0, 0, 20, 20);
        triangle.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theForgottenPasswordLinkOpensTheScreenOfItsAction() throws Exception {
        GarsavioLoginActivity40 login = open(new Intent("me.garsavio.GarsavioIntent.ACTION_LOGIN")
                .setPackage(app().getPackageName()));
        drainStarted();
        click(login, "forget_pass");
        Intent forget = nextStarted();
        assertEquals("me.garsavio.GarsavioIntent.ACTION_FORGET_PASS", forget.getAction());
        assertEquals(FindPasswordActivity.class.getName(), className(forget));
        assertEquals("GarsavioLoginActivity40", forget.getStringExtra("an_from"));
    }

    @Test
    public void aPriceCachedAsADoubleReachesThePayScreenAsText() throws Exception {
        String key = "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE";
        // As EmergencyCallPublishActivity stores the server's price and passes it on.
        PreferenceUtils.set(app(), key, 15.5);
        Object price = PreferenceUtils.get(app(), key, 15);
        assertEquals(15, price);
        EmergencyCallPayActivity pay = open(NV.buildIntent(app(), EmergencyCallPayActivity.class,
                "z0", "3001", "g12", "13800000001", "g9", price));

        assertEquals("15", ReflectUtils.getFieldValue(pay, "mPrice"));
        assertSame(pay.getSupportFragmentManager().findFragmentById(R.id.emergency_fragment_payment),
                ReflectUtils.getFieldValue(pay, "mPaymentFragment"));
    }

    @Test
    public void preferencesKeepTheirTypesInTheDefaultAndInANamedFile() {
        PreferenceUtils.set(app(), "t.text", "早上好", "t.flag", true, "t.count", 3);
        PreferenceUtils.set(app(), "t.time", 1400000000000L);
        PreferenceUtils.setTo(app(), "download_history", "t.time", 7L);

        assertEquals("早上好", PreferenceUtils.get(app(), "t.text", ""));
        assertTrue(PreferenceUtils.get(app(), "t.flag", false));
        assertEquals(3, (int) PreferenceUtils.get(app(), "t.count", 0));
        assertEquals(1400000000000L, (long) PreferenceUtils.get(app(), "t.time", 0L));
        assertEquals(7L, (long) PreferenceUtils.getFrom(app(), "download_history", "t.time", 0L));

        PreferenceUtils.remove(app(), "t.flag");
        PreferenceUtils.removeFrom(app(), "download_history", "t.time");
        assertFalse(PreferenceUtils.get(app(), "t.flag", false));
        assertEquals(0L, (long) PreferenceUtils.getFrom(app(), "download_history", "t.time", 0L));
        assertEquals(1400000000000L, (long) PreferenceUtils.get(app(), "t.time", 0L));
    }

    @Test
    public void aDoctorProfileIsReadFromJsonAndWrittenBack() throws Exception {
        String json = "{\"id\":\"d7\",\"name\":\"王医生\",\"clinic_name\":\"内科\",\"clinic_no\":\"3\","
                + "\"reply_num\":120,\"has_followed\":true,\"fans_count\":15,"
                + "\"telephone\":{\"price\":30,\"vip_price\":25,\"volunteer_info\":{\"left_num\":2}},"
                + "\"index\":[{\"name\":\"快速回复\",\"rate\":5,\"trend\":true}],"
                + "\"inquiry_hour\":[],\"badge\":\"gold\"}";
        ClinicDoctorDetail doctor = (ClinicDoctorDetail) new ClinicDoctorDetail().fromJSONString(json);

        assertEquals("内科", doctor.mClinicName);               // read through its second key
        assertEquals(3, doctor.mClinicNo);                     // "3" into an int
        assertEquals("120", doctor.mReplyNum);                 // 120 into a String
        assertTrue(doctor.mHasFollowed);
        assertEquals(30, doctor.mTelephoneService.mPrice);
        assertEquals(2, doctor.mTelephoneService.mVolunteerInfo.mLeftNum);
        assertEquals("快速回复", doctor.mServiceRatings.get(0).ratingName);
        assertEquals("", doctor.mHospital);                    // absent keys leave the field

        JSONObject written = doctor.toJSONObject();
        assertEquals("内科", written.getString("clinic"));       // written under its first key
        assertFalse(written.has("clinic_name"));
        assertEquals("gold", written.getString("badge"));      // unknown keys go back out
        assertEquals(25, written.getJSONObject("telephone").getInt("vip_price"));
        JSONArray index = written.getJSONArray("index");
        assertTrue(index.getJSONObject(0).getBoolean("trend"));

        ClinicDoctorDetail again = (ClinicDoctorDetail) new ClinicDoctorDetail().fromJSONObject(written);
        assertEquals("王医生", again.mDoctorName);
        assertEquals("内科", again.mClinicName);
        assertEquals(15, again.mFansCount);
    }

    @Test
    public void theLaunchBroadcastReachesTheAppsOverrideOfTheAnnotatedMethod() throws Exception {
        // GarsavioApp overrides G7Application's @BroadcastResponder onUserLaunchApp without the
        // annotation; the override sets the request cache path.
        Field path = RequestCacheManager.class.getDeclaredField("sCachePath");
        path.setAccessible(true);
        path.set(null, "");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("g7_user_launch"));
        idle();
        assertFalse(((String) path.get(null)).isEmpty());
    }
}
