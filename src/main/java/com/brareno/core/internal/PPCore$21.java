/*
 * Calls Util.getGson and discards the returned value; run does nothing else.
 */
package com.brareno.core.internal;

import com.brareno.core.internal.util.Util;

final class PPCore$21 implements Runnable {
    PPCore$21() {}

    public final void run() {
        Util.getGson();
    }
}
