// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Auth-page look; the Builder just stores each value by name.
package cn.jiguang.verifysdk.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds each builder value in an unmodifiable copy that can only be read back by name through get,
 * whereas the real SDK reads these settings to lay out its one-click login page.
 */
public final class JVerifyUIConfig {
    private final Map<String, Object> values;

    private JVerifyUIConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    /** The stored value of a setter, keyed by the setter name without "set", e.g. "NavText". */
    public Object get(String key) {
        return values.get(key);
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAuthBGImgPath(String v) { return put("AuthBGImgPath", v); }
        public Builder setNavColor(int v) { return put("NavColor", v); }
        public Builder setStatusBarColorWithNav(boolean v) { return put("StatusBarColorWithNav", v); }
        public Builder setStatusBarTransparent(boolean v) { return put("StatusBarTransparent", v); }
        public Builder setVirtualButtonColor(int v) { return put("VirtualButtonColor", v); }
        public Builder setNavTransparent(boolean v) { return put("NavTransparent", v); }
        public Builder setNavText(String v) { return put("NavText", v); }
        public Builder setNavTextColor(int v) { return put("NavTextColor", v); }
        public Builder setNavReturnImgPath(String v) { return put("NavReturnImgPath", v); }
        public Builder setLogoImgPath(String v) { return put("LogoImgPath", v); }
        public Builder setLogoWidth(int v) { return put("LogoWidth", v); }
        public Builder setLogoHeight(int v) { return put("LogoHeight", v); }
        public Builder setLogoOffsetY(int v) { return put("LogoOffsetY", v); }
        public Builder setNumberColor(int v) { return put("NumberColor", v); }
        public Builder setNumberSize(int v) { return put("NumberSize", v); }
        public Builder setNumFieldOffsetY(int v) { return put("NumFieldOffsetY", v); }
        public Builder setSloganTextColor(int v) { return put("SloganTextColor", v); }
        public Builder setSloganOffsetY(int v) { return put("SloganOffsetY", v); }
        public Builder setLogBtnText(String v) { return put("LogBtnText", v); }
        public Builder setLogBtnTextColor(int v) { return put("LogBtnTextColor", v); }
        public Builder setLogBtnImgPath(String v) { return put("LogBtnImgPath", v); }
        public Builder setLogBtnHeight(int v) { return put("LogBtnHeight", v); }
        public Builder setLogBtnOffsetY(int v) { return put("LogBtnOffsetY", v); }
        public Builder setPrivacyTopOffsetY(int v) { return put("PrivacyTopOffsetY", v); }
        public Builder setPrivacyMarginL(int v) { return put("PrivacyMarginL", v); }
        public Builder setPrivacyMarginR(int v) { return put("PrivacyMarginR", v); }
        public Builder setPrivacyCheckboxSize(int v) { return put("PrivacyCheckboxSize", v); }
        public Builder setUncheckedImgPath(String v) { return put("UncheckedImgPath", v); }
        public Builder setCheckedImgPath(String v) { return put("CheckedImgPath", v); }
        public Builder setPrivacyState(boolean v) { return put("PrivacyState", v); }
        public Builder setPrivacyTextSize(int v) { return put("PrivacyTextSize", v); }
        public Builder setPrivacyNameAndUrlBeanList(java.util.List<PrivacyBean> v) { return put("PrivacyNameAndUrlBeanList", v); }
        /** Stored under "CustomView"; finishFlag and callback are not kept, nothing shows the page here. */
        public Builder addCustomView(android.view.View v, boolean finishFlag, JVerifyUIClickCallback callback) { return put("CustomView", v); }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(values);
        }
    }
}
