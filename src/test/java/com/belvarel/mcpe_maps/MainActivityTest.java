/*
 * Robolectric tests that drive a freshly set-up MainActivity through its twelve install buttons.
 * They check the toast each click leaves, the bytes copied to MyFiles under external storage, and
 * the view intent that opens the copy. The installed and asset helpers give the expected file path
 * and the bundled bytes for a map number. Other tests cover the action bar colour, the storage
 * permission request and its refusal, the timer being cancelled on destroy, and a missing viewer.
 */
package com.belvarel.mcpe_maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Robolectric runs framework code on the JVM with shadows, so toasts, started intents and
 * permission requests can be read back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new test instance per method, so each test starts from its own activity,
     * taken through create, start and resume by setup().
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * For map 4 this gives MyFiles/map_4.mcworld under the external storage directory.
     */
    private File installed(int map) {
        return new File(Environment.getExternalStorageDirectory(), "MyFiles/map_" + map + ".mcworld");
    }

    /**
     * Reads the whole bundled asset so the copy can be compared byte for byte; try-with-resources
     * closes the stream.
     */
    private byte[] asset(int map) throws Exception {
        try (InputStream in = activity.getAssets().open("map_" + map + ".mcworld")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void startsWithColouredActionBarTwelveButtonsAndAsksForStorage() {
        // Reads the private mBackground field by reflection, and the cast expects a ColorDrawable,
        // so a different drawable or field name fails here.
        ColorDrawable background = ReflectionHelpers.getField(
                activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(activity.getResources().getColor(R.color.map_name_background), background.getColor());
        // The first id has no _button suffix, unlike the other eleven, and must be kept as
        // written.
        int[] buttons = {R.id.map1_install, R.id.map2_install_button, R.id.map3_install_button,
                R.id.map4_install_button, R.id.map5_install_button, R.id.map6_install_button,
                R.id.map7_install_button, R.id.map8_install_button, R.id.map9_install_button,
                R.id.map10_install_button, R.id.map11_install_button, R.id.map12_install_button};
        for (int id : buttons) {
            // isShown is true only if the view and all its ancestors are visible and attached.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void installButtonsCopyTheirMapsAndOpenThem() throws Exception {
        // Each pair is a map number and its button id; maps 1 and 5 cover both id forms.
        int[][] buttons = {{1, R.id.map1_install}, {5, R.id.map5_install_button}};
        for (int[] button : buttons) {
            int map = button[0];
            // The checks follow the click with no looper idling, so the copy, the toast and the
            // launch are expected within performClick.
            activity.findViewById(button[1]).performClick();
            assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(asset(map), Files.readAllBytes(installed(map).toPath()));
            // getNextStartedActivity takes intents from a queue, so each pass reads its own map's
            // intent.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.fromFile(installed(map)), view.getData());
            assertEquals("application/octet-stream", view.getType());
        }
    }

    @Test
    public void installShowsWhyNothingWasCopied() {
        // This ad was never given loadAd, so in the stub isLoaded is false and show() does
        // nothing.
        ReflectionHelpers.setField(activity, "mInterstitialAd", new InterstitialAd(activity));
        // With that unloaded ad, map 2 is expected to give card_not_load and copy nothing, while
        // map 4 is still expected to install.
        activity.findViewById(R.id.map2_install_button).performClick();
        assertEquals(activity.getString(R.string.card_not_load), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.map4_install_button).performClick();
        assertTrue(installed(4).exists());

        // Clearing both networks and the active one leaves no connection, which is expected to
        // give internet_connection_lost for map 3.
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setActiveNetworkInfo(null);
        activity.findViewById(R.id.map3_install_button).performClick();
        assertEquals(activity.getString(R.string.internet_connection_lost), ShadowToast.getTextOfLatestToast());

        // Checked after both refusals, so neither path may leave a file behind.
        assertFalse(installed(2).exists() || installed(3).exists());
    }

    @Test
    public void destroyStopsTheRatePromptTimer() {
        // Uses its own controller, because destroy has to go through the lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Timer timer = ReflectionHelpers.getField(controller.get(), "mTimer");
        controller.destroy();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this passes
        // only if destroy cancelled mTimer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void installWithoutAViewerKeepsTheMapAndSaysSo() {
        // With this set, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, as on a device with no viewer for the map.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.map12_install_button).performClick();
        assertEquals(activity.getString(R.string.mcpe_not_installed), ShadowToast.getTextOfLatestToast());
        // The copy is expected to stay even though opening it failed.
        assertTrue(installed(12).exists());
    }

    @Test
    public void refusedStoragePermissionIsShown() {
        // Calls the callback directly with a denial, with no system dialog involved.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }
}
