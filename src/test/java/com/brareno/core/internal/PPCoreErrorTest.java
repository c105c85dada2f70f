/*
 * Calls PPCore against PlatformServerStub and checks how failures reach the callback. A server
 * error code arrives in onError as an ApiFailException, and an expired token fails the call with
 * TokenExpiredException and clears the login. A reply slower than the timeout gives a
 * TimeoutException, and consuming an unknown purchase fails with the server's code. Each call is
 * awaited through PPImplTest.Result, which waits until onSuccess or onError has run. The stub's
 * reply delay is static, so the timeout test resets it in finally.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Friend;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImplTest.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error paths the SDK's callers rest on: server codes, token expiry, timeouts, batch failures. */
@RunWith(RobolectricTestRunner.class)
public class PPCoreErrorTest {

    @BeforeClass
    public static void startServer() {
        PlatformServerStub.start();
    }

    @Test
    public void wrongLoginReachesOnErrorWithItsCode() throws Exception {
        Result<Member> login = new Result<Member>();
        PPCore.getInstance().login(login, "nobody@example.com", "wrong", false);
        // The error is cast to ApiFailException, so any other failure type fails the test with a
        // ClassCastException.
        ApiFailException e = (ApiFailException) login.await().error;
        assertEquals(ErrorCode.API_ERR_AUTH_MEMBER, e.getResultCode());
        assertFalse(PPCore.getInstance().isLoggedIn());
    }

    @Test
    public void expiredTokenFailsTheCallAndLogsOut() throws Exception {
        Result<Member> login = new Result<Member>();
        PPCore.getInstance().autoLogin(login);
        login.await();
        // The later isLoggedIn check only means something if this login succeeded.
        assertTrue(PPCore.getInstance().isLoggedIn());

        // Expires the stub's tokens, including the one just issued, so the next authenticated call
        // is refused.
        PlatformServerStub.expireTokens();
        Result<PagingList<Friend>> friends = new Result<PagingList<Friend>>();
        PPCore.getInstance().getFriendList(friends, new PagingParam(0));
        assertTrue(friends.await().error instanceof TokenExpiredException);
        assertFalse(PPCore.getInstance().isLoggedIn());
        // Besides reporting the error, the SDK drops its access token.
        assertNull(PPCore.getInstance().getAccessToken());
    }

    @Test
    public void slowServerGivesTimeoutException() throws Exception {
        Result<PagingList<App>> apps = new Result<PagingList<App>>();
        PPCore.getInstance().getAppList(apps, new PagingParam(0, 1));
        apps.await(); // the calls run one at a time: the start's calls are answered by now
        PlatformServerStub.delayReplies(13500); // past the SDK's timeout of 13 s
        try {
            apps = new Result<PagingList<App>>();
            PPCore.getInstance().getAppList(apps, new PagingParam(0, 1));
            assertTrue(apps.await().error instanceof TimeoutException);
        } finally {
            // Reset in finally so that a failed assertion does not leave later tests with 13.5 s
            // replies.
            PlatformServerStub.delayReplies(0);
        }
    }

    @Test
    public void aFailedItemOfABatchFailsTheCallWithItsCode() throws Exception {
        Result<Member> login = new Result<Member>();
        PPCore.getInstance().autoLogin(login);
        login.await();
        Result<PurchaseResultLog> consumed = new Result<PurchaseResultLog>();
        PPCore.getInstance().consumeProduct(101, 987654321L, consumed); // a purchase the member never made
        // The code of the failed item is carried out as the whole call's ApiFailException.
        assertEquals(ErrorCode.API_ERR_TRANSACTION_NOT_EXIST, ((ApiFailException) consumed.await().error).getResultCode());
    }
}
