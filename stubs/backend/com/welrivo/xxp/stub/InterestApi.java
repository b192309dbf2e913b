// Stand-in for the app's backend, which cannot be had: the RIASEC interest test — questions from seed.json,
// answers kept per user, scores and the top type computed from the stored answers.
package com.welrivo.xxp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Req;
import com.welrivo.xxp.stub.StubBackend.User;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welrivo.xxp.stub.StubBackend.m;

final class InterestApi {
    static final String TYPES = "RIASEC";

    private final StubBackend b;
    private final Map<Long, Map<Integer, Integer>> answers = new HashMap<>(); // user → question → option
    private final Set<Long> completed = new HashSet<>();

    InterestApi(StubBackend b) {
        this.b = b;
        b.get("zyk/questions", r -> {
            List<JsonObject> qs = b.list("interestQuestions");
            qs.sort(Comparator.comparingInt(q -> q.get("orderNum").getAsInt()));
            return qs;
        });
        b.post("zyk/submit", this::submit);
        b.post("zyk/finish", this::finish);
        b.get("zyk/result", this::result);
    }

    /** typeCode of an option, checking that it belongs to the question. */
    private String optionType(int questionId, int optionId) {
        for (JsonObject q : b.list("interestQuestions")) {
            if (q.get("id").getAsInt() != questionId) continue;
            for (JsonElement o : q.getAsJsonArray("options"))
                if (o.getAsJsonObject().get("id").getAsInt() == optionId) return o.getAsJsonObject().get("typeCode").getAsString();
            throw new ApiError(1001001, "选项不属于该题：" + optionId);
        }
        throw new ApiError(1001001, "题目不存在：" + questionId);
    }

    private Object submit(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.l("userId", "user_id"));
        JsonElement list = r.el("answers");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) throw new ApiError(1001002, "缺少答案");
        Map<Integer, Integer> mine = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("userId") && a.get("userId").getAsLong() != u.id) throw new ApiError(1002001, "答案中的用户与登录用户不符");
            JsonElement q = a.get("questionId"), o = a.has("selectedOptionId") ? a.get("selectedOptionId") : a.get("optionId");
            if (q == null || o == null || q.isJsonNull() || o.isJsonNull()) throw new ApiError(1001002, "答案缺少 questionId 或 selectedOptionId");
            optionType(q.getAsInt(), o.getAsInt());
            mine.put(q.getAsInt(), o.getAsInt());
        }
        answers.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).putAll(mine);
        completed.remove(u.id);
        return null;
    }

    private Object finish(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.l("user_id", "userId"));
        int total = b.list("interestQuestions").size(), done = answers.getOrDefault(u.id, Map.of()).size();
        if (done == 0) throw new ApiError(1001002, "尚未作答");
        if (done < total) throw new ApiError(1001001, "还有 " + (total - done) + " 题未作答");
        completed.add(u.id);
        return null;
    }

    private Object result(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.ql("user_id"));
        Map<Integer, Integer> mine = answers.get(u.id);
        if (mine == null || mine.isEmpty()) throw new ApiError(1002002, "暂无测评结果");
        int[] score = new int[6];
        mine.forEach((q, o) -> score[TYPES.indexOf(optionType(q, o))]++);
        int top = 0;
        for (int i = 1; i < 6; i++) if (score[i] > score[top]) top = i;
        return m("userId", u.id, "rscore", score[0], "iscore", score[1], "ascore", score[2], "sscore", score[3],
                "escore", score[4], "cscore", score[5], "topType", String.valueOf(TYPES.charAt(top)), "completed", completed.contains(u.id));
    }
}
