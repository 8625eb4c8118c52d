/*
 * Exercises the Start screen. The tests cover dashboard loading tied to connectivity events, the
 * receiver's registration lifetime, the permission request and its result, the gallery pick online
 * and offline, the rate link, the album button behind an interstitial, and the exit dialog.
 * Start.items and AppConfig.dashboardUrl are static and shared across tests. The dashboard test
 * therefore clears the list and points the URL at a stopped backend before launching, then
 * restores the live URL before retrying.
 */
package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import quarevan.fillartist.cartoonarts.ads.Start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The store details page for the app's own package; both the rate button and the exit dialog's
     * rate button must open it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=quarevan.fillartist.cartoonarts";

    @Test
    public void dashboardLoadsOnConnectivityAndRetriesAfterAFailure() throws Exception {
        String live = AppFlow.backend.dashboardUrl();
        // A second backend, stopped before use, gives a dashboard URL that does not answer.
        BackendServer stopped = AppFlow.newBackend();
        stopped.stop();
        // The list is static and may still hold items from an earlier test, so it is emptied
        // before the failing load.
        Start.items.clear();
        AppConfig.dashboardUrl = stopped.dashboardUrl();
        Start start = AppFlow.launch();
        AppFlow.connect(start);
        // Sleeping and then passing time gives the request time to fail and any posted result time
        // to run. An empty list then shows the failure, not a load still in flight.
        Thread.sleep(500);
        AppFlow.pass(10);
        assertEquals(0, Start.items.size());

        AppConfig.dashboardUrl = live;
        // A Wi-Fi state broadcast followed by a new connection triggers the retry, now against the
        // live backend.
        start.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        AppFlow.connect(start);
        AppFlow.waitFor(() -> Start.items.size() == 11);
        // After the 11 items arrive, the test waits once more and checks again, so any extra load
        // that added items would show up as a count other than 11.
        Thread.sleep(500);
        AppFlow.pass(10);
        assertEquals(11, Start.items.size());
        // Values are full URLs on the live backend's base; indexes 1, 2 and 10 are checked.
        assertEquals(AppFlow.backend.baseUrl() + "/api/", Start.items.get(1).getValue());
        assertEquals(AppFlow.backend.baseUrl() + "/generated/", Start.items.get(2).getValue());
        assertEquals(AppFlow.backend.baseUrl() + "/styles/", Start.items.get(10).getValue());
    }

    @Test
    public void stopsListeningForConnectivityWhenDestroyed() {
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is looked up on the application, so the check asks the application's shadow
        // and not the activity's.
        assertTrue(shadowOf(start.get().getApplication()).hasReceiverForIntent(change));
        start.pause().stop().destroy();
        assertFalse(shadowOf(start.get().getApplication()).hasReceiverForIntent(change));
    }

    @Test
    public void asksForPermissionsAndToastsWhenStorageIsGranted() {
        Start start = AppFlow.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // 101 is the request code the result calls below must repeat.
        assertEquals(101, request.requestCode);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertEquals(String.join(",", asked), String.join(",", request.requestedPermissions));

        // Results use 0 for granted and -1 for denied. With {0,-1,0,0} write storage is denied and
        // no toast appears. With {0,0,-1,-1} both storage permissions are granted and the toast
        // shows, even though camera and audio are denied.
        start.onRequestPermissionsResult(101, asked, new int[]{0, -1, 0, 0});
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        start.onRequestPermissionsResult(101, asked, new int[]{0, 0, -1, -1});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPicksAPhotoOnlineAndAsksForTheInternetOffline() throws Exception {
        Start start = AppFlow.launch();
        AppFlow.installPicker();
        start.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request code 1 is the code the result below is delivered with.
        assertEquals(1, pick.requestCode);
        Uri photo = AppFlow.picture(40, 30, 0xFF336699);
        // The picked Uri must reach the upload screen as the string extra "imageUri".
        start.onActivityResult(1, Start.RESULT_OK, new Intent().setData(photo));
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(PhotoUploadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo.toString(), opened.getStringExtra("imageUri"));

        // Clearing started activities and removing the active network make the next click take the
        // offline path, which starts nothing.
        shadowOf(start).clearNextStartedActivities();
        shadowOf(start.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start.findViewById(R.id.gallery).performClick();
        assertEquals("Please Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStorePage() {
        Start start = AppFlow.launch();
        start.findViewById(R.id.rate).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(STORE_PAGE, opened.getDataString());
    }

    @Test
    public void albumOpensMyCreationsAfterTheInterstitial() {
        Start start = AppFlow.launch();
        start.findViewById(R.id.ll_Album).performClick();
        // The interstitial dialog is showing at once. Passing 1400 and then 100 more brackets the
        // 1500 mark, where the dialog closes, the album starts and Start finishes.
        Dialog adDialog = ShadowDialog.getLatestDialog();
        assertTrue(adDialog.isShowing());
        AppFlow.pass(1400);
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        AppFlow.pass(100);
        assertFalse(adDialog.isShowing());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void backShowsTheExitDialogWithItsAd() {
        Start start = AppFlow.launch();
        // The home screen already holds one ad view before back is pressed.
        assertEquals(1, ((ViewGroup) start.findViewById(R.id.native_ad_container)).getChildCount());
        start.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit dialog's ad is counted only after a pass, so it is checked after a looper step
        // and not straight after the dialog opens.
        AppFlow.pass(10);
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.native_ad_container)).getChildCount());

        exit.findViewById(R.id.rate).performClick();
        assertEquals(STORE_PAGE, shadowOf(start).getNextStartedActivity().getDataString());
        // "No" closes the dialog but keeps the activity. A second back press opens a new dialog,
        // and its "yes" finishes the activity.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(start.isFinishing());
        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(start.isFinishing());
    }
}
