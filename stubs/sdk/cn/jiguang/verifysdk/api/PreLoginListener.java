// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Result of a pre-login (number prefetch): code, masked number or error text, extras.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, JSONObject extras);
}
