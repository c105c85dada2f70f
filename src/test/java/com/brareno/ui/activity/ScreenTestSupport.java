package com.brareno.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Waits on the app's background requests and signs a new member up on the stand-in server. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void logIn(String email) {
        final AtomicBoolean done = new AtomicBoolean();
        PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member member) {
                done.set(true);
            }

            @Override
            public void onError(Throwable t) {
                throw new AssertionError("login failed", t);
            }
        }, email, "secret77", false);
        waitFor(done::get);
    }

    static void signUp(String email, String nickname) {
        final AtomicBoolean done = new AtomicBoolean();
        PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
            @Override
            public void onSuccess(RegisterResult result) {
                done.set(true);
            }

            @Override
            public void onError(Throwable t) {
                throw new AssertionError("sign-up failed", t);
            }
        }, email, nickname, "secret77");
        waitFor(() -> done.get() && PPCore.getInstance().isLoggedIn());
    }
}
