/*
 * Wraps the callback of an upload whose image file sits at imagePath. On error the file is
 * deleted, if present. On success the file is first given to ImageGetter under the member's
 * profile image URL and then deleted. The status listener is told of the member change before the
 * wrapped callback hears of the result.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

import java.io.File;

final class PPCore$1 extends WrappedApiCallback<Boolean, Boolean> {
    private PPCore core;
    private String imagePath;
    PPCore$1(PPCore core, ApiCallback apiCallback, String s) {
        super(apiCallback);
        this.core = core;
        this.imagePath = s;
    }

    public final void onError(Throwable throwable) {
        File file = new File(imagePath);
        if(file.exists())
                file.delete();
        super.onError(throwable);
    }
    public final void onSuccess(Boolean flag) {
        File file = new File(imagePath);
        if(file.exists()) {
                ImageGetter.putProfileImage(file, core.loginMember.getProfileImgUrl());
                file.delete();
        }
        core.statusListener.onMemberInfoChanged(core.loginMember);
        super.onSuccess(flag);
    }
}
