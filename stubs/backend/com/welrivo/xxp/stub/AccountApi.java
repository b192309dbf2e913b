// Stand-in for the app's backend, which cannot be had: accounts, SMS codes (a stand-in SMS gateway that
// keeps and logs each code), password and one-click login, bearer/refresh tokens, profile, avatar, VIP check.
package com.welrivo.xxp.stub;

import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Part;
import com.welrivo.xxp.stub.StubBackend.Req;
import com.welrivo.xxp.stub.StubBackend.User;

import java.util.HashMap;
import java.util.Map;

import static com.welrivo.xxp.stub.StubBackend.m;

final class AccountApi {
    static final long CODE_TTL = 5 * StubBackend.MINUTE, RESEND_INTERVAL = 60_000L;
    static final int MAX_TRIES = 5;
    static final class Sms {
        final String code; final long expiresAt, sentAt; int wrongTries;
        Sms(String code, long expiresAt, long sentAt) { this.code = code; this.expiresAt = expiresAt; this.sentAt = sentAt; }
    }

    private final StubBackend b;
    final Map<String, Sms> codes = new HashMap<>();      // "register|phone" / "reset|phone"
    final Map<String, String> lastCode = new HashMap<>(); // phone → last code sent, for tests

    AccountApi(StubBackend b) {
        this.b = b;
        b.post("user/sendSMS", r -> sendCode(r, "register"));
        b.post("user/reset_sms", r -> sendCode(r, "reset"));
        b.post("user/register", this::register);
        b.post("user/login", this::login);
        b.post("user/login/oneclick", this::oneClick);
        b.post("user/refresh", this::refresh);
        b.post("user/update_password", this::updatePassword);
        b.post("user/logout", this::logout);
        b.post("user/check_vip_expiration", this::checkVip);
        b.getPrefix("user/get_profile", this::getProfile);
        b.post("user/update_profile", this::updateProfile);
        b.post("user/upload_avatar", this::uploadAvatar);
    }

    static boolean validPhone(String p) { return p != null && p.matches("1[3-9]\\d{9}"); }
    static boolean validPassword(String p) { return p != null && p.length() >= 6 && p.length() <= 20 && !p.contains(" "); }

    private Object sendCode(Req r, String purpose) {
        String phone = r.need("phone");
        if (!validPhone(phone)) throw new ApiError(1001101, "手机号格式不正确");
        boolean registered = b.byPhone.containsKey(phone);
        if (purpose.equals("register") && registered) throw new ApiError(1003101, "该手机号已注册");
        if (purpose.equals("reset") && !registered) throw new ApiError(1002002, "该手机号未注册");
        Sms prev = codes.get(purpose + "|" + phone);
        long now = System.currentTimeMillis();
        if (prev != null && now - prev.sentAt < RESEND_INTERVAL) throw new ApiError(1004102, "发送过于频繁，请稍后再试");
        String code = String.format("%06d", b.random.nextInt(1_000_000));
        codes.put(purpose + "|" + phone, new Sms(code, now + CODE_TTL, now));
        lastCode.put(phone, code);
        System.out.println("[stub-sms] " + purpose + " code for " + phone + ": " + code + " (valid 5 min)");
        return null;
    }

    /**
     * Checks a code (consumed by the caller on success); wrongCode/expiredCode are the business codes the
     * calling screen maps. After MAX_TRIES wrong entries the code is dropped and a new one must be sent.
     */
    private void checkCode(String purpose, String phone, String code, int wrongCode, int expiredCode) {
        Sms s = codes.get(purpose + "|" + phone);
        if (s == null || s.wrongTries >= MAX_TRIES) throw new ApiError(wrongCode, "验证码错误，请重新获取");
        if (!s.code.equals(code.trim())) {
            s.wrongTries++;
            throw new ApiError(wrongCode, "验证码错误");
        }
        if (s.expiresAt < System.currentTimeMillis()) throw new ApiError(expiredCode, "验证码已过期");
    }

    private Object register(Req r) {
        String phone = r.need("phone"), password = r.need("password"), code = r.need("verificationCode", "code");
        if (!validPhone(phone)) throw new ApiError(1001101, "手机号格式不正确");
        if (b.byPhone.containsKey(phone)) throw new ApiError(1003101, "该手机号已注册");
        if (!validPassword(password)) throw new ApiError(1001102, "密码需为 6-20 位且不含空格");
        checkCode("register", phone, code, 1003102, 1003103);
        codes.remove("register|" + phone);
        b.setPassword(b.createUser(phone, r.ip()), password);
        return null;
    }

    private Object login(Req r) {
        String phone = r.need("phone", "phoneNumber", "username"), password = r.need("password");
        User u = b.byPhone.get(phone);
        if (u == null || !b.checkPassword(u, password)) throw new ApiError(1002001, "用户名或密码错误");
        if (!u.enabled) throw new ApiError(1002004, "账号已停用");
        return loginResponse(u, r, "登录成功");
    }

    private Object oneClick(Req r) {
        String token = r.need("token");
        String phone = token.startsWith("stub-jv:") ? token.substring(8).trim() : null;
        if (!validPhone(phone)) throw new ApiError(1002001, "一键登录验证失败");
        User u = b.byPhone.get(phone);
        if (u == null) { u = b.createUser(phone, r.ip()); u.oneClick = true; }
        if (!u.enabled) throw new ApiError(1002004, "账号已停用");
        return loginResponse(u, r, "登录成功");
    }

    private Map<String, Object> loginResponse(User u, Req r, String message) {
        u.lastLoginTime = StubBackend.now(); u.lastLoginIp = r.ip();
        Map<String, Object> t = b.issueTokens(u);
        Map<String, Object> m = m("token", t.get("accessToken"), "id", u.id, "key", "uk_" + StubBackend.hash("key:" + u.id).substring(0, 16),
                "accessToken", t.get("accessToken"), "refreshToken", t.get("refreshToken"), "avatar", u.avatar, "name", u.name,
                "registerTime", u.registerTime, "lastLoginTime", u.lastLoginTime, "lastLoginIp", u.lastLoginIp, "note", u.note,
                "year", u.year, "sex", u.sex, "region", u.region, "userType", u.userType, "openid", u.openid,
                "enable", u.enabled ? "正常" : "禁用");
        b.vipFields(u, m);
        m.put("message", message); m.put("email", u.email); m.put("oneClickUser", u.oneClick);
        return m;
    }

    private Object refresh(Req r) {
        String rt = r.need("refreshToken");
        Long uid = b.refreshTokens.remove(rt);
        User u = uid == null ? null : b.users.get(uid);
        if (u == null || !u.enabled) throw new ApiError(1002102, "刷新令牌无效");
        return b.issueTokens(u);
    }

    private void revokeAll(User u) {
        b.accessTokens.values().removeIf(t -> t.userId == u.id);
        b.refreshTokens.values().removeIf(id -> id == u.id);
    }

    private Object updatePassword(Req r) {
        String phone = r.need("phoneNumber", "phone"), pw = r.need("newPassword", "password"), code = r.need("code", "verificationCode");
        if (!validPhone(phone)) throw new ApiError(1001101, "手机号格式不正确");
        User u = b.byPhone.get(phone);
        if (u == null) throw new ApiError(1002002, "该手机号未注册");
        if (!code.matches("\\d{6}")) throw new ApiError(1001103, "验证码格式错误");
        checkCode("reset", phone, code, 1001103, 1001104);
        if (!validPassword(pw)) throw new ApiError(1001102, "新密码不符合规则");
        if (b.checkPassword(u, pw)) throw new ApiError(1003001, "新密码与旧密码相同");
        codes.remove("reset|" + phone);
        b.setPassword(u, pw);
        revokeAll(u);
        return null;
    }

    private Object logout(Req r) {
        User u = b.auth(r);
        revokeAll(u);
        return null;
    }

    private Object checkVip(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.l("userId", "user_id", "id"));
        Map<String, Object> m = m("expired", !b.isVip(u));
        b.vipFields(u, m);
        m.remove("vipKey");
        return m;
    }

    private Object getProfile(Req r) {
        User me = b.auth(r);
        long id = StubBackend.num(r.rest, "id");
        if (!b.users.containsKey(id)) throw new ApiError(1002002, "用户不存在");
        StubBackend.sameUser(me, id);
        return b.profile(me);
    }

    private Object updateProfile(Req r) {
        User u = b.auth(r);
        Long id = r.l("id", "userId", "user_id");
        if (id == null) throw new ApiError(1001002, "缺少参数：id");
        StubBackend.sameUser(u, id);
        String name = r.s("name"), email = r.s("email"), year = r.s("year"), sex = r.s("sex");
        if (name != null && (name.isBlank() || name.length() > 20)) throw new ApiError(1001001, "昵称需为 1-20 个字符");
        if (email != null && !email.isBlank() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(1001001, "邮箱格式不正确");
        if (year != null && !year.isBlank() && !year.matches("\\d{4}")) throw new ApiError(1001001, "年份格式不正确");
        if (sex != null && !sex.isBlank() && !sex.matches("男|女|其他")) throw new ApiError(1001001, "性别只能是 男/女/其他");
        if (name != null) u.name = name.trim();
        if (email != null) u.email = email.trim();
        if (r.s("note") != null) u.note = r.s("note");
        if (year != null) u.year = year;
        if (sex != null) u.sex = sex;
        if (r.s("region") != null) u.region = r.s("region");
        return null;
    }

    private Object uploadAvatar(Req r) {
        User u = b.auth(r);
        Map<String, Part> parts = r.parts();
        Part id = parts.get("id");
        if (id != null && !id.text().isBlank()) StubBackend.sameUser(u, StubBackend.num(id.text(), "id"));
        Part file = parts.get("file");
        if (file == null) file = parts.values().stream().filter(p -> p.filename != null).findFirst().orElse(null);
        if (file == null || file.data.length == 0) throw new ApiError(1001002, "缺少头像文件");
        PostApi.checkImage(file, 5);
        u.avatar = b.storeFile("avatar_" + u.id, file.filename, file.data);
        return m("avatarUrl", u.avatar);
    }
}
