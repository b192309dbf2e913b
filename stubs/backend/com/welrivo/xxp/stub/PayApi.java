// Stand-in for the app's backend, which cannot be had: VIP orders (Alipay / WeChat Pay order creation,
// status, list, detail) and the free-VIP reward. Nothing here pays an order: only StubBackend.markOrderPaid does.
package com.welrivo.xxp.stub;

import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Req;
import com.welrivo.xxp.stub.StubBackend.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.welrivo.xxp.stub.StubBackend.m;
import static com.welrivo.xxp.stub.StubBackend.str;

final class PayApi {
    static final long UNPAID_CLOSE_AFTER = 30 * StubBackend.MINUTE;
    static final int MAX_REWARD_DAYS = 7;
    static final Map<String, String> STATUS_TEXT = Map.of("PREPAY", "待支付", "PAID", "已支付", "CLOSED", "已关闭", "REFUND", "已退款");

    static final class Order {
        String outTradeNo, planCode, planName, channel, status = "PREPAY", wxPrepayId, wxTransactionId;
        long userId, createdAt; int amountFen, days; Long paidAt, closedAt;
    }

    private final StubBackend b;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int seq = 0;

    PayApi(StubBackend b) {
        this.b = b;
        b.post("pay/vip/create/alipay-app", r -> {
            Order o = create(r, "ALIPAY");
            String biz = b.gson.toJson(m("out_trade_no", o.outTradeNo, "total_amount", yuan(o.amountFen), "subject", o.planName,
                    "product_code", "QUICK_MSECURITY_PAY"));
            // The sign appended to orderStr is a hash of the unsigned string. Alipay, for
            // sign_type=RSA2, expects an RSA-SHA256 signature made with the merchant's private
            // key, so the Alipay SDK cannot start a real payment from this orderStr.
            String unsigned = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(StubBackend.TIME.format(Instant.ofEpochMilli(o.createdAt)), StandardCharsets.UTF_8) + "&version=1.0";
            return m("outTradeNo", o.outTradeNo, "orderStr", unsigned + "&sign=" + StubBackend.hash("alipay-stub-key|" + unsigned));
        });
        b.post("pay/wx/app/vip/create", r -> {
            Order o = create(r, "WECHAT");
            // The prepay id is built here from the creation time and random hex. WeChat Pay issues
            // prepay ids only through its own order API, so the WeChat SDK cannot complete a
            // payment with these payParams.
            o.wxPrepayId = "wx" + Long.toString(o.createdAt, 36) + b.randomHex(8);
            Map<String, Object> p = m("appId", "wx00000000stubapp", "partnerId", "1900000000", "prepayId", o.wxPrepayId,
                    "packageValue", "Sign=WXPay", "nonceStr", b.randomHex(16), "timeStamp", String.valueOf(o.createdAt / 1000));
            StringBuilder sb = new StringBuilder();
            p.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
            p.put("sign", StubBackend.hash(sb + "key=wechat-stub-key").toUpperCase(Locale.ROOT));
            return m("outTradeNo", o.outTradeNo, "payParams", p);
        });
        b.get("pay/vip/status", this::status);
        b.get("pay/wx/app/vip/status", this::status);
        b.get("pay/vip/orders", this::list);
        b.get("pay/vip/order/detail", r -> {
            User u = b.auth(r);
            StubBackend.sameUser(u, r.ql("userId"));
            Order o = own(u, r.q("outTradeNo"));
            Map<String, Object> m = m("outTradeNo", o.outTradeNo, "productType", "VIP", "planCode", o.planCode, "planName", o.planName,
                    "amountFen", o.amountFen, "currency", "CNY", "payChannel", o.channel, "payScene", "APP", "status", o.status,
                    "statusText", STATUS_TEXT.get(o.status), "wxTransactionId", o.wxTransactionId, "createdAt", o.createdAt,
                    "paidAt", o.paidAt, "closedAt", o.closedAt);
            return m;
        });
        b.post("user/add_vip", this::reward);
    }

    private static String yuan(int fen) { return String.format(Locale.ROOT, "%d.%02d", fen / 100, fen % 100); }

    private Order create(Req r, String channel) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.l("userId", "user_id"));
        String planCode = r.need("plan", "planCode");
        JsonObject plan = b.list("vipPlans").stream().filter(p -> str(p, "code").equals(planCode)).findFirst()
                .orElseThrow(() -> new ApiError(1001001, "未知的会员套餐：" + planCode));
        Order o = new Order();
        o.createdAt = System.currentTimeMillis();
        o.outTradeNo = "VIP" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(StubBackend.ZONE).format(Instant.ofEpochMilli(o.createdAt))
                + String.format("%04d", ++seq);
        o.userId = u.id; o.planCode = planCode; o.planName = str(plan, "name"); o.amountFen = plan.get("amountFen").getAsInt();
        o.days = plan.get("days").getAsInt(); o.channel = channel;
        orders.put(o.outTradeNo, o);
        return o;
    }

    /** An unpaid order closes on its own 30 minutes after creation. */
    private Order refresh(Order o) {
        if (o.status.equals("PREPAY") && System.currentTimeMillis() > o.createdAt + UNPAID_CLOSE_AFTER) {
            o.status = "CLOSED"; o.closedAt = o.createdAt + UNPAID_CLOSE_AFTER;
        }
        return o;
    }

    private Order own(User u, String outTradeNo) {
        if (outTradeNo == null || outTradeNo.isBlank()) throw new ApiError(1001002, "缺少参数：outTradeNo");
        Order o = orders.get(outTradeNo.trim());
        if (o == null || o.userId != u.id) throw new ApiError(1002002, "订单不存在");
        return refresh(o);
    }

    private Object status(Req r) {
        Order o = own(b.auth(r), r.q("outTradeNo"));
        return m("outTradeNo", o.outTradeNo, "status", o.status, "paid", o.status.equals("PAID"), "planCode", o.planCode,
                "amountFen", o.amountFen, "wxPrepayId", o.wxPrepayId, "wxTransactionId", o.wxTransactionId,
                "createdAt", o.createdAt, "paidAt", o.paidAt, "closedAt", o.closedAt);
    }

    private Object list(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.ql("userId"));
        String status = r.q("status");
        int page = StubBackend.pageNo(r.ql("page") == null ? null : r.ql("page").intValue());
        int size = StubBackend.pageSize(r.ql("pageSize") == null ? null : r.ql("pageSize").intValue(), 10);
        List<Object> mine = new ArrayList<>();
        orders.values().stream().filter(o -> o.userId == u.id).map(this::refresh)
                .filter(o -> status == null || status.isBlank() || o.status.equalsIgnoreCase(status.trim()))
                .sorted(Comparator.comparingLong((Order o) -> o.createdAt).thenComparing(o -> o.outTradeNo).reversed())
                .forEach(o -> mine.add(m("outTradeNo", o.outTradeNo, "productType", "VIP", "planCode", o.planCode, "planName", o.planName,
                        "amountFen", o.amountFen, "status", o.status, "statusText", STATUS_TEXT.get(o.status), "createdAt", o.createdAt,
                        "paidAt", o.paidAt, "closedAt", o.closedAt)));
        return m("records", StubBackend.page(mine, page, size), "total", (long) mine.size(), "page", page, "pageSize", size);
    }

    void markPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) throw new IllegalArgumentException("unknown order " + outTradeNo);
        if (o.status.equals("PAID")) return;
        o.status = "PAID"; o.paidAt = System.currentTimeMillis(); o.closedAt = null;
        if (o.channel.equals("WECHAT")) o.wxTransactionId = "4200" + o.paidAt + String.format("%04d", seq);
        b.extendVip(b.users.get(o.userId), o.days, o.planCode);
    }

    /** Days for a tier such as "1D", "7D", "1M", "1Y", "day", "week", "month" or a plain number of days. */
    static Integer tierDays(String tier) {
        if (tier == null || tier.isBlank()) return null;
        String t = tier.trim().toUpperCase(Locale.ROOT);
        switch (t) { case "DAY": return 1; case "WEEK": return 7; case "MONTH": return 30; case "QUARTER": return 90; case "YEAR": return 365; default: }
        if (t.matches("\\d+")) return Integer.parseInt(t);
        if (t.matches("\\d+[DWMY]")) {
            int n = Integer.parseInt(t.substring(0, t.length() - 1));
            return n * switch (t.charAt(t.length() - 1)) { case 'W' -> 7; case 'M' -> 30; case 'Y' -> 365; default -> 1; };
        }
        return null;
    }

    /** The free-VIP reward (after reward ads): extends the caller's VIP by the tier asked, at most 7 days a time. */
    private Object reward(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.needL("userId", "user_id"));
        String tier = r.s("tierCode", "vipType", "vipTime");
        Integer days = tierDays(tier);
        if (days == null || days <= 0) throw new ApiError(1001001, "无法识别的 VIP 档位：" + tier);
        if (days > MAX_REWARD_DAYS) throw new ApiError(1003002, "权限不足：奖励最多 " + MAX_REWARD_DAYS + " 天");
        b.extendVip(u, days, tier.trim());
        return null;
    }
}
