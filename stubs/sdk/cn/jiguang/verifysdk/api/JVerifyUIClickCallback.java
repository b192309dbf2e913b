// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Called when a view added with JVerifyUIConfig.Builder.addCustomView is tapped.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
