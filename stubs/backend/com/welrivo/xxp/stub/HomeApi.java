// Stand-in for the app's backend, which cannot be had: home page data (banners, policy files, news,
// notices, app versions, the all-schools list), read from seed.json plus live counters.
package com.welrivo.xxp.stub;

import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Req;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.welrivo.xxp.stub.StubBackend.m;
import static com.welrivo.xxp.stub.StubBackend.pick;
import static com.welrivo.xxp.stub.StubBackend.str;

final class HomeApi {
    private final StubBackend b;
    private final Map<Long, Integer> noticeReads = new HashMap<>();

    HomeApi(StubBackend b) {
        this.b = b;
        for (JsonObject v : b.list("versions"))
            b.files.put(apkName(v), ("stub apk " + str(v, "versionName") + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
        b.get("user/get_rotation_chart", this::banners);
        b.get("zcwj/files", this::policyFiles);
        b.get("xwgg/news", this::news);
        b.post("mobileapp/notices/latest", r -> {
            List<Map<String, Object>> all = notices();
            if (all.isEmpty()) throw new ApiError(1002002, "暂无公告");
            Map<String, Object> n = all.get(0);
            noticeReads.merge((Long) n.get("id"), 1, Integer::sum);
            n.put("readCount", ((Number) n.get("readCount")).intValue() + 1);
            return n;
        });
        b.post("mobileapp/notices/list", r -> notices());
        b.post("mobileapp/v2/versions/latest", r -> versions().stream().findFirst().orElseThrow(() -> new ApiError(1002002, "暂无版本")));
        b.post("mobileapp/v2/versions/list", r -> versions());
        b.post("yxk/schools", this::schools);
    }

    private static String apkName(JsonObject v) { return "xxp-" + str(v, "versionName") + ".apk"; }

    private Object banners(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : b.list("banners")) {
            Map<String, Object> m = pick(o, "id", "img", "url", "type");
            JsonObject s = b.schoolByCode(str(o, "schoolCode"));
            m.put("user", "admin"); m.put("ip", "10.0.0.1"); m.put("time", str(o, "time"));
            m.put("schoolName", s == null ? null : str(s, "schoolName"));
            m.put("schoolCode", s == null ? null : str(s, "schoolCode"));
            m.put("note", str(o, "note"));
            m.put("schoolAvatar", s == null ? null : str(s, "schoolAvatar"));
            out.add(m);
        }
        return out;
    }

    private Object policyFiles(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : b.list("files")) {
            String link = str(o, "file");
            int count = o.get("downloadCount").getAsInt() + b.downloads.getOrDefault(link.substring(7), 0);
            out.add(m("fileType", str(o, "fileType"), "fileName", str(o, "fileName"), "tags", str(o, "tags"),
                    "downloadCount", String.valueOf(count), "downloadLink", link));
        }
        return out;
    }

    private Object news(Req r) {
        List<JsonObject> all = b.list("news");
        all.sort(Comparator.comparing((JsonObject o) -> str(o, "newsTime")).reversed());
        return all;
    }

    private List<Map<String, Object>> notices() {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : b.list("notices")) {
            if (o.get("status").getAsInt() != 1) continue;
            String start = str(o, "startTime"), end = str(o, "endTime");
            if (start != null && OffsetDateTime.parse(start).toInstant().toEpochMilli() > now) continue;
            if (end != null && OffsetDateTime.parse(end).toInstant().toEpochMilli() <= now) continue;
            Map<String, Object> m = pick(o, "id", "title", "content", "type", "status", "priority", "startTime", "endTime",
                    "createdBy", "createdAt", "updatedAt", "isPopup", "isPinned", "imageUrl", "clickUrl");
            m.put("id", o.get("id").getAsLong());
            m.put("readCount", o.get("readCount").getAsInt() + noticeReads.getOrDefault(o.get("id").getAsLong(), 0));
            out.add(m);
        }
        out.sort(Comparator.comparing((Map<String, Object> n) -> ((com.google.gson.JsonElement) n.get("isPinned")).getAsBoolean() ? 0 : 1)
                .thenComparing(n -> -((com.google.gson.JsonElement) n.get("priority")).getAsInt())
                .thenComparing(n -> ((com.google.gson.JsonElement) n.get("createdAt")).getAsString(), Comparator.reverseOrder()));
        return out;
    }

    private List<Map<String, Object>> versions() {
        List<Map<String, Object>> out = new ArrayList<>();
        List<JsonObject> all = b.list("versions");
        all.sort(Comparator.comparingInt((JsonObject v) -> v.get("versionCode").getAsInt()).reversed());
        for (JsonObject v : all) {
            Map<String, Object> m = pick(v, "id", "versionCode", "versionName", "updateMessage");
            m.put("downloadUrl", "/files/" + apkName(v));
            m.putAll(pick(v, "forceUpdate", "releaseTime", "releaseUser", "releaseIp"));
            out.add(m);
        }
        return out;
    }

    /** All schools; an optional schoolName narrows by name, and paging applies only when pageNum >= 1. */
    private Object schools(Req r) {
        String name = r.s("schoolName", "keyword");
        Integer pageNum = r.i("pageNum", "pageNo"), pageSize = r.i("pageSize");
        List<Object> out = new ArrayList<>();
        for (JsonObject s : b.list("schools"))
            if (name == null || name.isBlank() || str(s, "schoolName").contains(name.trim())) out.add(b.school.listItem(s));
        if (pageNum != null && pageNum >= 1 && pageSize != null && pageSize >= 1) return StubBackend.page(out, pageNum, pageSize);
        return out;
    }
}
