/*
 * Runs ApiClient end to end against GameServerStub under Robolectric. The server starts once for
 * the class. Each test first gives the shadowed telephony manager its own device id, then
 * initialises that id, logs in as a guest and fetches the member's info. The tests cover the track
 * list stored in the local database, score saving, coupon purchases, error result codes and the
 * server's warning memo.
 */
package co.kr.tortara.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import co.kr.tortara.api.challenge.PurchaseRequest;
import co.kr.tortara.stubs.GameServerStub;
import co.kr.tortara.util.Base64Util;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ApiClient against the stand-in game server; each test plays a fresh guest (its own device id). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    @BeforeClass
    public static void startServer() {
        GameServerStub.start();
    }

    /**
     * The device id has to be set on the shadow before initDeviceId reads it. Each setup step
     * asserts success, so a broken setup fails here and not inside the test's own checks.
     */
    private static ApiClient guest(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        ApiClient api = ApiClient.getInstance();
        assertTrue(api.initDeviceId(app));
        assertTrue(api.guestLogin(app));
        assertTrue(api.fetchMyInfo());
        return api;
    }

    @Test
    public void compressedTrackListIsStoredAndEqualVersionReadsTheDatabase() {
        ApiClient api = guest("guest-2");
        // The database is opened before getTrackList, which stores the list it receives there.
        assertTrue(TrackRepository.getInstance().openDatabase(RuntimeEnvironment.getApplication(), "s_0_05"));
        ArrayList<TrackInfo> tracks = api.getTrackList("0.0.1");
        assertEquals(4, tracks.size());

        // The cached list is read back from the database and checked field by field against the
        // tracks the server sent.
        ArrayList<TrackInfo> stored = TrackRepository.getInstance().getCachedTrackList();
        assertEquals(4, stored.size());
        TrackInfo first = stored.get(0);
        assertEquals(1001, first.tiid);
        assertEquals("pnt001", first.trackCode);
        assertEquals(0, first.lockState);
        assertEquals(9, first.patterns.size());
        assertEquals(4, first.patterns.get(0).lineCount);
        assertEquals(1, first.patterns.get(0).difficulty);
        assertEquals(1, stored.get(2).lockState);

        // Asking with "0.0.1" yields null, while asking with the version the server reported
        // yields a list of two tracks.
        assertNull(api.getNewTrackList("0.0.1"));
        ArrayList<TrackInfo> fresh = api.getNewTrackList(api.getServerVersion());
        assertEquals(2, fresh.size());
        assertEquals(1001, fresh.get(0).tiid);
    }

    @Test
    public void scoreSaveAddsTheEarnedMoneyOnTheServer() {
        ApiClient api = guest("guest-3");
        // The item list is Base64-encoded before it is handed to saveScore.
        String data = Base64Util.encode("[{\"igid\"=\"61\", \"cnt\"=\"0\", \"tiid\"=\"1001\"}]".getBytes());
        assertTrue(api.saveScore("1001", data, 123456, "", "", 8, 100141, 7, 100));
        // The money from the save reply and the money after a fresh fetch must agree, which shows
        // that the server kept the amount.
        assertEquals(108, api.getMoney());
        assertTrue(api.fetchMyInfo());
        assertEquals(108, api.getMoney());
    }

    @Test
    public void itemPurchaseSpendsCoupons() {
        ApiClient api = guest("guest-4");
        assertTrue(api.loadPatterns());
        assertEquals(2, api.getPatternList().size());
        PurchaseRequest purchase = new PurchaseRequest();
        // The second pattern is bought, and the purchase holds the coupon and item counts the
        // server returned. A second purchase of the same pattern is refused.
        assertTrue(purchase.purchase(api, api.getPatternList().get(1).mplid));
        assertEquals(10, purchase.getCoupon());
        assertEquals(5, purchase.getItemCount());
        assertFalse(purchase.purchase(api, api.getPatternList().get(1).mplid));
    }

    @Test
    public void errorResultCodeReachesTheCaller() {
        ApiClient api = guest("guest-5");
        // After a failed call its result code can be read through getResultCode, and the next
        // failure replaces it.
        assertFalse(api.login("nobody@example.com", "secret"));
        assertEquals(3011, api.getResultCode());
        assertFalse(api.buyPremium(1009, 0));
        assertEquals(4004, api.getResultCode());
    }

    @Test
    public void warningMemoIsHandedOnWithoutItsPrefix() {
        ApiClient api = guest("guest-6");
        // The memo is reset in finally, so a failing assertion cannot leave the warning behind for
        // other tests.
        GameServerStub.setMemo("WARNING:Maintenance at 04:00");
        try {
            assertTrue(api.fetchMyInfo());
            assertEquals("Maintenance at 04:00", api.getWarningMessage());
        } finally {
            GameServerStub.setMemo("OK");
        }
        // With the plain memo back, the warning message is an empty string, not null.
        assertTrue(api.fetchMyInfo());
        assertEquals("", api.getWarningMessage());
    }
}
