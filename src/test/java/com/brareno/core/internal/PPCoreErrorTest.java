package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Friend;
import com.brareno.stubs.PlatformServerStub;
import com.brareno.ui.PPImplTest.Result;

import java.util.Map;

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
        ApiFailException e = (ApiFailException) login.await().error;
        assertEquals(ErrorCode.API_ERR_AUTH_MEMBER, e.getResultCode());
        assertFalse(PPCore.getInstance().isLoggedIn());
    }

    @Test
    public void expiredTokenFailsTheCallAndLogsOut() throws Exception {
        Result<Member> login = new Result<Member>();
        PPCore.getInstance().autoLogin(login);
        login.await();
        assertTrue(PPCore.getInstance().isLoggedIn());

        PlatformServerStub.expireTokens();
        Result<PagingList<Friend>> friends = new Result<PagingList<Friend>>();
        PPCore.getInstance().getFriendList(friends, new PagingParam(0));
        assertTrue(friends.await().error instanceof TokenExpiredException);
        assertFalse(PPCore.getInstance().isLoggedIn());
        assertNull(PPCore.getInstance().getAccessToken());
    }

    @Test
    public void slowServerGivesTimeoutException() throws Exception {
        PlatformServerStub.delayReplies(2000);
        try {
            new RequestProcessor(PPConfig.ApiServer.REAL).processRequest(RequestFactory.APPS, Util.newMap("start", 0, "size", 1), 300);
            fail("no timeout");
        } catch (TimeoutException expected) {
        } finally {
            PlatformServerStub.delayReplies(0);
        }
    }

    @Test
    public void compositeItemThatFailsFailsTheCallUnlessPartialResultsAreAsked() throws Exception {
        for (boolean allMustSucceed : new boolean[] { false, true }) {
            CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);
            request.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", 1)));
            request.addReqItem(new CompositeReqItem("product", RequestFactory.APP_PRODUCT_GET,
                    Util.newMap("app_id", 1, "product_id", 999)));
            if (!allMustSucceed) {
                request.setShouldAllRequestSuccess(false); // by default one failed item fails the call
            }
            Result<Map<String, CompositeRespItem>> result = new Result<Map<String, CompositeRespItem>>();
            PPCore.getInstance().executeCompositeReq(result, request, null);
            result.await();
            if (allMustSucceed) {
                assertEquals(ErrorCode.API_ERR_NOT_EXIST_PRODUCT, ((ApiFailException) result.error).getResultCode());
            } else {
                assertTrue(result.value.get("app").isSuccess());
                assertFalse(result.value.get("product").isSuccess());
                assertNull(result.value.get("product").getResultObject());
            }
        }
    }
}
