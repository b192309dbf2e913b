// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Simulates a device with no SIM unless a test gives it a number via setTestPhoneNumber.
// init always answers 8000; preLogin answers 7000 with a masked number, or 6001 "no sim";
// loginAuth answers 6000 with the token "stub-jv:" + number, or 6001 "no sim".
// All callbacks arrive on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public final class JVerificationInterface {

    public static final int INIT_SUCCESS = 8000;
    public static final int PRELOGIN_SUCCESS = 7000;
    public static final int LOGIN_SUCCESS = 6000;
    public static final int NO_SIM = 6001;
    public static final String TOKEN_PREFIX = "stub-jv:";

    private static volatile String phoneNumber;
    private static volatile String preloginCacheNumber;
    private static volatile boolean initialized;
    private static volatile boolean locationEnabled = true;
    private static volatile JVerifyUIConfig customUIConfig;

    private JVerificationInterface() {
    }

    /** Test hook: the SIM's phone number; null means no SIM. Also drops the pre-login cache. */
    public static void setTestPhoneNumber(String number) {
        phoneNumber = number;
        preloginCacheNumber = null;
    }

    /** Test hook: the config last passed to setCustomUIWithConfig, or null. */
    public static JVerifyUIConfig getCustomUIConfig() {
        return customUIConfig;
    }

    /**
     * Context and timeout are ignored, so init here can never time out or fail, while the real
     * SDK's init can.
     */
    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initialized = true;
        post(() -> {
            if (callback != null) {
                callback.onResult(INIT_SUCCESS, "init success");
            }
        });
    }

    public static boolean checkVerifyEnable(Context context) {
        return phoneNumber != null;
    }

    /** SMS codes need no SIM, so this is true once init has been called. */
    public static boolean checkSmsEnable(Context context) {
        return initialized;
    }

    public static boolean isValidePreloginCache(Context context) {
        String cached = preloginCacheNumber;
        return cached != null && cached.equals(phoneNumber);
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        preLogin(false, context, timeout, listener);
    }

    /**
     * enableSms, context and timeout are ignored here, unlike the real SDK.
     */
    public static void preLogin(boolean enableSms, Context context, int timeout, PreLoginListener listener) {
        final String number = phoneNumber;
        post(() -> {
            if (number != null) {
                preloginCacheNumber = number;
                if (listener != null) {
                    listener.onResult(PRELOGIN_SUCCESS, mask(number), new JSONObject());
                }
            } else if (listener != null) {
                listener.onResult(NO_SIM, "no sim", new JSONObject());
            }
        });
    }

    public static void setLocationEanable(Context context, boolean enable) {
        locationEnabled = enable;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        customUIConfig = config;
    }

    /**
     * The real call opens an authorization page and answers only after the user acts on it; here
     * no page is shown, the stored UI config is never read, and the result is posted at once.
     */
    public static void loginAuth(Context context, VerifyListener listener) {
        final String number = phoneNumber;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (number != null) {
                listener.onResult(LOGIN_SUCCESS, TOKEN_PREFIX + number, "CM", new JSONObject());
            } else {
                listener.onResult(NO_SIM, "no sim", null, new JSONObject());
            }
        });
    }

    private static String mask(String number) {
        if (number.length() < 7) {
            return "****";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
