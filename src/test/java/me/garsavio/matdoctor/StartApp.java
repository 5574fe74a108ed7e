package me.garsavio.matdoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The start command (see README): starts the backend stand-in, resolves the launcher activity
 * from the manifest, creates it with the real MatDoctorApp, follows it to the first screen a new
 * user sees, and prints and saves each screen (target/screens/*.png). Not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals("one launcher activity", 1, launchers.size());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Activity welcome = open(main);
        show(welcome, 1);
        Activity first = follow();
        show(first, 2);
    }

    private static void show(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("screen " + n + ": " + a.getClass().getName());
        for (String text : visibleTexts(root)) {
            System.out.println("    " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png.getPath());
    }
}
