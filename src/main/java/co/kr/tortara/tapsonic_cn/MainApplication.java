/*
 * Configures the app process at startup. The static block loads two native libraries before any
 * other code in this class runs, and Natives then supplies the platform id, key and secret.
 * onCreate reads the "pp_local" environment value to choose server, country and payment gateway,
 * and initializes PPImpl with a Handler on the main thread.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Application;
import android.os.Handler;

import co.kr.tortara.ingame.Natives;
import co.kr.tortara.util.EnvironmentConfig;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.ui.PPImpl;

public class MainApplication extends Application {
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("wrapper");      
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created inside onCreate, which runs on the main thread, so it is bound to the main
        // looper.
        Handler handler = new Handler();
        
        EnvironmentConfig.loadEnvironment(this);
        // The native id must be a decimal string; otherwise parseInt throws and app startup fails.
        int id = Integer.parseInt(Natives.NativeGetPPID());
        String key = Natives.NativeGetPPKey();
        String secret = Natives.NativeGetPPSecret();
        // "pp_local" must be non-null, since it is compared with equals below. "CN" selects
        // REAL_GLOBAL, CHN and TENPAY; "JP" gives JPN; "US" and any other value give GLOBAL with
        // REAL and PAYGATE.
        String local = EnvironmentConfig.getConfigValue("pp_local");
        PPConfig.ApiServer apiServer = PPConfig.ApiServer.REAL;
        if (local.equals("CN")) {
            apiServer = PPConfig.ApiServer.REAL_GLOBAL;
        } 
        PPConfig.Country country;
        if (local.equals("US")) {
            country = PPConfig.Country.GLOBAL;
        } else if (local.equals("JP")) {
            country = PPConfig.Country.JPN;
        } else if (local.equals("CN")) {
            country = PPConfig.Country.CHN;
        }
        else {
            country = PPConfig.Country.GLOBAL;
        }
        // Optional configurations
        PPConfig.OptionalConfig optionalConfig = new PPConfig.OptionalConfig();
        optionalConfig.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
        if (local.equals("CN")) {
            optionalConfig.pg = PPConfig.PG.TENPAY; // for CHN
        } else {
            optionalConfig.pg = PPConfig.PG.PAYGATE; 
        }
        optionalConfig.isStandalone = false;
        optionalConfig.logLevel = LogLevel.WARN;
        PPConfig ppConfig = new PPConfig(id, key, secret, apiServer, country, optionalConfig);
        PPImpl.init(ppConfig, new PlatformDelegate(this), getApplicationContext(), handler);
    }
}
