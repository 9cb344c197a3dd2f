/*
 * Tests InstallUtil.install on a started MainActivity. When the package manager allows package
 * installs, it starts an ACTION_VIEW of the apk through a content URI with read permission
 * granted. Otherwise it starts the unknown-app-sources settings screen for a result carrying
 * InstallUtil.UNKNOWN_CODE. Each test sets that flag on Robolectric's shadow package manager
 * before calling install.
 */
package com.weldetra.plugins.customsion.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import net.weldetra.aihuinan.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallUtilTest {
    private MainActivity activity;
    private Uri apk;

    @Before
    public void start() {
        // Points external storage at the public root so that the Downloads path of the apk lies
        // inside external storage, which the expected content URI maps to download/a.apk.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test never creates this file; only its path goes into the intent's URI.
        apk = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.apk"));
    }

    @Test
    public void allowedInstallViewsTheApkThroughTheFileProvider() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        InstallUtil.install(activity, apk);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://net.weldetra.aihuinan.fileprovider/download/a.apk", intent.getData().toString());
        // Masking with the read-grant flag lets other flags be set as well; only the grant itself
        // is required.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void unknownSourcesAreAskedForFirst() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        InstallUtil.install(activity, apk);
        // Unlike the allowed case, the settings screen must be started for a result, so the
        // request code can be checked.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals(InstallUtil.UNKNOWN_CODE, asked.requestCode);
    }
}
