/*
 * Sets the look of the JVerification one-tap login page. applyCustomUI turns the screen size into
 * dp and puts the logo a third of the way down. It stacks the number, slogan, login button,
 * privacy line and an extra grey button below the logo. It then builds a JVerifyUIConfig and
 * passes it to JVerificationInterface. No state is kept, so each call rebuilds the whole config
 * from the display metrics current at that moment.
 */
package com.welrivo.xxp.utils.jverify;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键登录授权页UI定制管理器
 */
public class JVerifyUIManager {
    /**
     * The metrics are read at call time, so the layout follows the width and height of the
     * orientation the device has when this runs.
     */
    public static void applyCustomUI(Context context) {
        // ===================== 尺寸适配 =====================
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Density is pixels per dp, for example 3.0 on a 480 dpi screen.
        float density = displayMetrics.density;

        // Dividing pixels by density gives dp, and the int cast drops any fraction; 2340 px at
        // density 3.0 gives 780 dp.
        int screenHeight = (int) (displayMetrics.heightPixels / density);
        // With 1080 px at density 3.0, the width is 360 dp.
        int screenWidth = (int) (displayMetrics.widthPixels / density);

        // For a 780 dp high screen, logoY is 260, which makes numberTop 295, sloganTop 305,
        // loginBtnTop 325, privacyTop 345 and loginSwitchTextTop 365.
        int logoY = (int) (screenHeight * (1f / 3));
        // Each offset chains from the one above it, in dp like logoY, so changing logoY or any
        // step moves every element below it.
        int numberTop = logoY + 35;
        int sloganTop = numberTop + 10;
        int loginBtnTop = sloganTop + 20;
        int privacyTop = loginBtnTop + 20;
        int loginSwitchTextTop = privacyTop + 20;

        int numberSize = 20;
        int logBtnHeight = 45;
        // The box starts unchecked, because the builder sets the privacy state to false.
        int privacyCheckboxSize = 20;
        int privacyTextSize = 12;
        // A 360 dp wide screen gives 54 dp on each side, leaving 252 dp for the privacy text.
        int privacyMarginLR = (int) (screenWidth * 0.15f); // 协议左右边距为15%

        // ===================== 协议数据 =====================
        List<PrivacyBean> privacyList = new ArrayList<>();
        // Both entries are passed, in this order, to setPrivacyNameAndUrlBeanList in the builder.
        privacyList.add(new PrivacyBean("《用户协议》", "https://your.domain/user-agreement", "用户协议"));
        privacyList.add(new PrivacyBean("《隐私政策》", "https://your.domain/privacy-policy", "隐私政策"));

        // ===================== 自定义第三方登录按钮（横版） =====================
        // 创建自定义横版按钮
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The builder takes its offsets as dp numbers, but layout params take pixels, so this
        // margin goes through dp(). At density 3.0, 365 dp becomes 1095 px.
        params.topMargin = JVerifyUIManager.dp(context, loginSwitchTextTop);
        params.gravity = Gravity.CENTER_HORIZONTAL;  // 水平居中

        // A new button is created on every call and later handed to addCustomView.
        Button otherLoginButton = new Button(context);
        otherLoginButton.setText("其他方式登录");
        otherLoginButton.setBackgroundColor(Color.GRAY);
        otherLoginButton.setTextColor(Color.WHITE);
        // 设置padding 横版效果
        otherLoginButton.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
        otherLoginButton.setLayoutParams(params);

        // ===================== JVerifyUIConfig =====================
        String bgPath = ""; // 不设置背景图片

        // getIdentifier logs 0 when no drawable named main_bg exists in the app's package.
        Log.d("JVerify", "背景资源ID: " + context.getResources().getIdentifier("main_bg", "drawable", context.getPackageName()));

        // ===================== JVerifyUIConfig.Builder =====================
        JVerifyUIConfig config = new JVerifyUIConfig.Builder()
                .setAuthBGImgPath(bgPath)
                .setNavColor(0xFF448AFF)
                .setStatusBarColorWithNav(true)
                .setStatusBarTransparent(false)
                .setVirtualButtonColor(0xFF448AFF)
                .setNavTransparent(false)
                .setNavText("一键登录/注册")
                .setNavTextColor(Color.WHITE)
                .setNavReturnImgPath("umcsdk_return_bg")
                .setLogoImgPath("ic")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoOffsetY(logoY)
                .setNumberColor(0xFF333333)
                .setNumberSize(numberSize)
                .setNumFieldOffsetY(numberTop)
                .setSloganTextColor(0xFF999999)
                .setSloganOffsetY(sloganTop)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnOffsetY(loginBtnTop)
                .setPrivacyTopOffsetY(privacyTop)

                .setPrivacyMarginL(privacyMarginLR)
                .setPrivacyMarginR(privacyMarginLR)
                .setPrivacyCheckboxSize(privacyCheckboxSize)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setPrivacyState(false)
                .setPrivacyTextSize(privacyTextSize)
                .setPrivacyNameAndUrlBeanList(privacyList)
                .addCustomView(otherLoginButton, true, null)
                .build();

        // 应用UI配置
        JVerificationInterface.setCustomUIWithConfig(config);
    }

    /**
     * Adds 0.5 before the int cast so that non-negative values round to the nearest pixel. For
     * example, 365 dp at density 2.75 is 1003.75, plus 0.5 gives 1004.25, which becomes 1004.
     */
    private static int dp(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
