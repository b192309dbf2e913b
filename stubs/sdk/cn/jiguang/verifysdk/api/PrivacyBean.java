// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// One privacy-agreement link shown on the auth page.
package cn.jiguang.verifysdk.api;

public final class PrivacyBean {
    private final String name;
    private final String url;
    private final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSeparator() {
        return separator;
    }
}
