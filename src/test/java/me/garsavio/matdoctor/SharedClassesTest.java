package me.garsavio.matdoctor;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.OnRequestDataListener;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.cyutil.digest.Base64;
import me.garsavio.cyutil.digest.RSASignature;
import me.garsavio.cyutil.digest.Rsa;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.widget.widget.ListStatus;
import me.garsavio.widget.widget.RefreshableListView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the shared widget, digest and upload classes that jobs rest on: the refreshable list's
 * callbacks, RSA signing and decryption as the Alipay screens use them, Base64 of joined chunks
 * and the media upload to the backend.
 */
public class SharedClassesTest extends AppTestCase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A finger drag from the top of the list downwards by dy pixels, then released. */
    private static void pull(RefreshableListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = 50;
        float y = 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    @Test
    public void aPullPastTheHeaderRefreshesAndReachingTheEndLoadsMoreOnceAtATime() throws Exception {
        FragmentWraperActivity2 host = open(NV.buildIntent(app(), FragmentWraperActivity2.class,
                "hp13", RefreshableListFragment.class));
        final RefreshableListFragment fragment = (RefreshableListFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.refreshablelist_layout_fragment_container);
        final List<String> asked = new ArrayList<>();
        fragment.setOnRequestDataListener(new OnRequestDataListener() {
            public void onRequestRefresh() {
                asked.add("refresh");
                fragment.setListStatus(ListStatus.STATE_REFRESH);    // as the remote data lists do
            }
            public void onRequestLoadMore() { asked.add("more"); }
            public void onRequestReload() { asked.add("reload"); }
        });
        RefreshableListView list = fragment.getListView();
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        fragment.setListStatus(ListStatus.STATE_IDLE);
        idle();

        pull(list, 30);                                    // springs back without refreshing
        assertEquals(Collections.emptyList(), asked);
        pull(list, 1200);
        assertEquals(Arrays.asList("refresh"), asked);

        fragment.enableLoadMore(true);                     // the footer of a short list is in view
        relayout(list);
        assertEquals("no load-more while refreshing", Arrays.asList("refresh"), asked);
        fragment.setListStatus(ListStatus.STATE_IDLE);     // the first page arrived
        relayout(list);
        relayout(list);                                    // still loading: not asked again
        assertEquals(Arrays.asList("refresh", "more"), asked);
        fragment.setListStatus(ListStatus.STATE_IDLE);     // the same status again ends the load-more
        relayout(list);
        assertEquals(Arrays.asList("refresh", "more", "more"), asked);
    }

    private static void relayout(RefreshableListView list) {
        list.requestLayout();
        idle();
    }

    @Test
    public void rsaSignaturesVerifyWithThePublicKeyAndItsCipherTextDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String privateKey = java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String content = "req_data=<direct_trade_create_req><subject>快速提问</subject></direct_trade_create_req>";

        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(android.util.Base64.decode(Rsa.sign(content, privateKey), 0)));
        verifier.initVerify(pair.getPublic());
        verifier.update(content.getBytes());               // "" is the platform charset
        assertTrue(verifier.verify(android.util.Base64.decode(RSASignature.sign(content, privateKey, ""), 0)));

        // Longer than one RSA block, encrypted block by block as the payment server does.
        String reply = "<direct_trade_create_res><request_token>" + new String(new char[150]).replace('\0', 't')
                + "</request_token></direct_trade_create_res>";
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] plain = reply.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 117) {
            encrypted.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        assertEquals(reply, RSASignature.decrypt(java.util.Base64.getEncoder().encodeToString(encrypted.toByteArray()),
                privateKey));
    }

    @Test
    public void base64OfChunksJoinsIntoTheBase64OfTheWhole() {
        // MatUploadImageOperation sends a photo as the Base64 of its 3072-byte chunks joined.
        byte[] photo = new byte[7000];
        new Random(7).nextBytes(photo);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < photo.length; i += 3072) {
            joined.append(Base64.encode(Arrays.copyOfRange(photo, i, Math.min(photo.length, i + 3072))));
        }
        assertEquals(java.util.Base64.getEncoder().encodeToString(photo), joined.toString());
    }

    @Test
    public void anUploadedFileComesBackUnderTheReturnedPath() throws Exception {
        byte[] voice = new byte[5000];
        new Random(3).nextBytes(voice);
        File file = new File(app().getCacheDir(), "voice.3gp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(voice);
        }

        GarsavioMediaUploaderNew.ToUploadTask task = new GarsavioMediaUploaderNew.ToUploadTask("file://" + file.getPath(), 119);
        final Object[] reported = {null, null};
        GarsavioMediaUploaderNew.uploadOneMedia(app(), task, (tasks, exception) -> {
            reported[0] = tasks;
            reported[1] = exception;
        });
        waitFor("the upload", () -> reported[0] != null);

        assertNull(reported[1]);
        assertTrue(task.uploadedUrl, task.uploadedUrl.startsWith("http://127.0.0.1:18090/media/upload/"));
        try (InputStream in = new URL(task.uploadedUrl).openStream()) {
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                back.write(buf, 0, n);
            }
            assertArrayEquals(voice, back.toByteArray());
        }
    }
}
