package me.garsavio.cyutil.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

import me.garsavio.model.utils.ToolsUtility;

/**
 * Hands jobs to other apps through system intents: camera, gallery, dialer, SMS, browser, video
 * player and package installer.
 */
public class MashupAppUtils {

    /**
     * Request code of sendSmsForResult.
     */
    public static final int SMS_REQUEST = 0x5353;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    /**
     * Camera shot written to output; the result comes back with requestCode.
     */
    public static void takePhoto(Activity activity, int requestCode, Uri output) {
        activity.startActivityForResult(buildTakePhotoIntent(output), requestCode);
    }

    /**
     * As takePhoto(Activity...), with the result going to the fragment's onActivityResult.
     */
    public static void takePhoto(Fragment fragment, int requestCode, Uri output) {
        fragment.startActivityForResult(buildTakePhotoIntent(output), requestCode);
    }

    /**
     * Picks an image; the result data holds its uri.
     */
    public static void choosePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(buildChoosePhotoIntent(), requestCode);
    }

    public static void choosePhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(buildChoosePhotoIntent(), requestCode);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void makeCall(Context context, String number) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void viewUri(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openVideo(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(context, intent);
    }

    /**
     * Opens the SMS editor with the body filled in; an empty number leaves the recipient open.
     */
    public static void sendSms(Context context, String number, String body) {
        startActivity(context, buildSmsIntent(number, body));
    }

    /**
     * As sendSms, reporting back to the fragment with SMS_REQUEST.
     */
    public static void sendSmsForResult(Fragment fragment, String number, String body) {
        fragment.startActivityForResult(buildSmsIntent(number, body), SMS_REQUEST);
    }

    /**
     * Asks the system installer to install the apk at apkPath; works from any context.
     */
    public static void installApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, QQ_PACKAGE);
    }

    public static boolean isQZoneInstalled(Context context) {
        return isPackageInstalled(context, QZONE_PACKAGE);
    }

    public static boolean isApplicationForeground(Context context) {
        return ToolsUtility.isApplicationForeground(context);
    }

    public static boolean isApplicationForeground(Context context, String processName) {
        return ToolsUtility.isApplicationForeground(context, processName);
    }

    private static Intent buildTakePhotoIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    private static Intent buildChoosePhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    private static Intent buildSmsIntent(String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", body);
        return intent;
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
