// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Result of the one-click login: code, token or error text, operator, extras.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject extras);
}
