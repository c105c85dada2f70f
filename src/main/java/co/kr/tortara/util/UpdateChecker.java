package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.api.AppConfig;
import co.kr.tortara.tapsonic_cn.AppSettings;

import java.util.Date;

public final class UpdateChecker {
    private static UpdateChecker instance = null;
    private String url;

    private UpdateChecker() {
        url = null;
    }

    public static UpdateChecker getInstance() {
        if (instance == null)
            instance = new UpdateChecker();
        return instance;
    }

    public final void checkForUpdate(Application ctx) {
        boolean needUpdate = false;
        AppSettings settings = AppSettings.getInstance();
        String appVersion = settings.getAppVersion(ctx);
        String updtVersion = AppConfig.latestVersion;
        // Dots are removed and the digits compared as integers: "1.2.3" gives 123 against 130 from
        // "1.3.0", so an update is needed.
        int iAppVersion = Integer.parseInt(appVersion.replace(".", ""));
        int iUpdtVersion = Integer.parseInt(updtVersion.replace(".", ""));
        needUpdate = iAppVersion < iUpdtVersion;
        String zipSource = null;
        String cacheId = null;

        long time = (new Date()).getTime();

        if (needUpdate) {
            zipSource = AppConfig.versionUpZip;
            cacheId = "update";
            this.url = AppConfig.versionUpUrl;
        } else if (time <= AppConfig.noticeStart || AppConfig.noticeEnd <= time) {
            this.url = null;
            return;
        } else {
            zipSource = AppConfig.noticeZip;
            cacheId = "notice";
            this.url = AppConfig.noticeUrl;
        }

        ZipCacheManager zipCacheMgr = ZipCacheManager.getInstance();
        String noticeDir = zipCacheMgr.getUnzippedDir(zipSource, cacheId);
        String filePath = StorageCache.getInstance().findFileRecursive(noticeDir, "index.html");
        if (filePath != null)
            this.url = "file://" + filePath.toString();
    }

    public final String getUrl() {
        return url;
    }
}
