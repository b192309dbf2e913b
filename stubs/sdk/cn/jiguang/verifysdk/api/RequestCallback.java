// Stand-in for the JVerification (JiGuang one-click login) SDK, which no package registry serves.
// Generic result callback: a code and a value.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
