// Stand-in for the app's backend, which cannot be had: schools (regions, lists, detail, swiper, video,
// departments with majors, QQ/WeChat contacts), campus VR scenes and markers, enrollment plans.
package com.welrivo.xxp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welrivo.xxp.stub.StubBackend.m;
import static com.welrivo.xxp.stub.StubBackend.pick;
import static com.welrivo.xxp.stub.StubBackend.str;

final class SchoolApi {
    private final StubBackend b;
    private final Map<Integer, Integer> vrVisits = new HashMap<>(), markerClicks = new HashMap<>();

    SchoolApi(StubBackend b) {
        this.b = b;
        b.post("yxk/regions", r -> {
            Set<String> regions = new LinkedHashSet<>();
            for (JsonObject s : b.list("schools")) regions.add(str(s, "province"));
            return new ArrayList<>(regions);
        });
        b.post("yxk/schools/by_region", this::byRegion);
        b.getPrefix("yxk/get_schooldetail", r -> detail(school(r.rest)));
        b.post("yxk/get_school_basic_info", r -> detail(school(r.need("schoolCode"))));
        b.getPrefix("yxk/get_school_swiper_dt", r -> swipers(school(r.rest)));
        b.getPrefix("yxk/get_school_video", r -> video(school(r.rest)));
        b.post("yxk/getDepartmentsWithMajors", r -> departments(schoolById(r)));
        b.post("yxk/qq/list", r -> contacts(schoolById(r), "qq"));
        b.post("yxk/wechat/list", r -> contacts(schoolById(r), "wechat"));
        b.post("yxk/getVrImages", r -> vrImages(school(r.need("schoolCode")).get("schoolCode").getAsString()));
        b.post("yxk/getAllVrImages", r -> allVr());
        b.post("yxk/getMarkers", this::markers);
        b.post("yxk/clickMarker", this::clickMarker);
        b.post("zsjh/enrollment-plans/list", r -> plans());
        b.post("zsjh/enrollment-plans/getEnrollmentPlans", this::planFiles);
    }

    JsonObject school(String code) {
        JsonObject s = b.schoolByCode(code);
        if (s == null) throw new ApiError(1002002, "学校不存在：" + code);
        return s;
    }

    private JsonObject schoolById(Req r) {
        JsonObject s = b.schoolById(r.needL("schoolId", "school_id"));
        if (s == null) throw new ApiError(1002002, "学校不存在");
        return s;
    }

    /** SchoolListResponse. */
    Map<String, Object> listItem(JsonObject s) {
        Map<String, Object> m = pick(s, "id", "schoolCode", "schoolName", "schoolAvatar", "schoolType", "schoolNature", "schoolTag");
        m.put("schoolRegion", str(s, "province"));
        m.put("schoolHome", str(s, "schoolHome"));
        m.put("schoolEnroll", str(s, "schoolEnroll"));
        m.put("schoolScore", b.lookup.scoreSummary(str(s, "schoolCode")));
        m.put("schoolNote", str(s, "schoolNote"));
        return m;
    }

    private Object byRegion(Req r) {
        JsonElement region = r.el("region");
        if (region == null) throw new ApiError(1001002, "缺少参数：region");
        String want = region.getAsString().trim();
        List<Object> out = new ArrayList<>();
        for (JsonObject s : b.list("schools")) {
            if (!(want.isEmpty() || want.equals("全部") || want.equals(str(s, "province")) || want.equals(str(s, "city")))) continue;
            // the library's list names the city too ("广西壮族自治区 南宁市"): YXKViewModel's city filter reads it
            Map<String, Object> m = listItem(s);
            m.put("schoolRegion", str(s, "province") + " " + str(s, "city"));
            out.add(m);
        }
        return out;
    }

    /** SchoolDetailResponse: every text field present (non-null), lists filled. */
    private Object detail(JsonObject s) {
        String code = str(s, "schoolCode");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.get("id").getAsInt()); m.put("schoolId", s.get("id").getAsInt());
        for (String k : new String[]{"schoolCode", "schoolAvatar", "schoolName", "schoolCreateBy", "schoolType", "schoolNature",
                "schoolCscore", "schoolShutter", "schoolShutterNote", "schoolNote"}) m.put(k, str(s, k, ""));
        m.put("schoolTelList", s.get("schoolTelList"));
        m.put("schoolAddrList", s.get("schoolAddrList"));
        m.put("schoolHome", str(s, "schoolHome", ""));
        m.put("schoolEnrolle", str(s, "schoolEnroll", ""));
        for (String k : new String[]{"schoolTraffic", "schoolQuarters", "schoolFood", "schoolNear", "schoolProportion", "schoolDoing",
                "schoolStudentFrom"}) m.put(k, str(s, k, ""));
        m.put("schoolScorelines", b.lookup.scoreSummary(code));
        m.put("schoolStudentNum", str(s, "schoolStudentNum", ""));
        m.put("schoolStudentPerson", str(s, "schoolStudentPerson", ""));
        List<Map<String, Object>> vr = vrImages(code);
        m.put("school720yun", vr.isEmpty() ? "" : vr.get(0).get("url"));
        m.put("schoolVideo", s.get("video").isJsonNull() ? "" : str(s.getAsJsonObject("video"), "video"));
        for (String k : new String[]{"schoolPicwall", "schoolSecondSchools", "schoolMap", "schoolFaq", "schoolHotMajors", "howToGo",
                "schoolQuarterPic"}) m.put(k, str(s, k, ""));
        m.put("schoolQQList", s.get("qq"));
        m.put("schoolWechatList", s.get("wechat"));
        return m;
    }

    private Object swipers(JsonObject s) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        // In this stub every swiper image carries the same fixed upload date, user and IP. Its id
        // is made up as the school id times 100 plus its 1-based position, so school 3's second
        // image gets 302.
        for (JsonElement img : s.getAsJsonArray("swipers"))
            out.add(m("id", s.get("id").getAsInt() * 100 + (++i), "schoolCode", str(s, "schoolCode"), "schoolName", str(s, "schoolName"),
                    "img", img.getAsString(), "uploadDate", "2024-03-01 09:00:00", "uploadUser", "admin", "uploadIp", "10.0.0.2"));
        return out;
    }

    private Object video(JsonObject s) {
        if (s.get("video").isJsonNull()) throw new ApiError(1002002, "该校暂无宣传视频");
        JsonObject v = s.getAsJsonObject("video");
        Map<String, Object> m = m("id", s.get("id").getAsInt(), "schoolCode", str(s, "schoolCode"), "schoolName", str(s, "schoolName"));
        m.putAll(pick(v, "video", "videoSize", "videoTime", "videoFrom", "thumb", "uploadDate", "uploadUser"));
        // The upload IP is a fixed string in this stub, not a value read from the seed.
        m.put("uploadIp", "10.0.0.2");
        return m;
    }

    private Object departments(JsonObject s) {
        List<Object> out = new ArrayList<>();
        for (JsonElement de : s.getAsJsonArray("departments")) {
            JsonObject d = de.getAsJsonObject();
            List<Object> majors = new ArrayList<>();
            for (JsonElement me : d.getAsJsonArray("majors")) {
                JsonObject sm = me.getAsJsonObject(), c = b.lookup.major(sm.get("majorId").getAsInt());
                Map<String, Object> m = pick(c, "majorId", "majorCode", "majorName", "majorNote", "majorDescription", "majorGradation",
                        "majorCategoryId", "majorCategoryName");
                m.put("majorYear", Integer.parseInt(str(c, "majorYear")));
                m.put("majorScore", sm.get("majorScore").getAsInt());
                m.put("degreeType", str(c, "degreeType"));
                m.put("tuitionFee", sm.get("tuitionFee").getAsDouble());
                m.put("employmentRate", Float.parseFloat(str(c, "employmentRate")));
                m.putAll(pick(c, "languageRequirement", "employmentDirection", "mainCourses", "subjectGuide", "trainingObjectives",
                        "trainingRequirements", "topInstitutions", "secondCode", "majorCategoryCode", "secondName"));
                majors.add(m);
            }
            out.add(m("departmentId", d.get("departmentId").getAsInt(), "departmentName", str(d, "departmentName"),
                    "schoolId", s.get("id").getAsInt(), "schoolName", str(s, "schoolName"), "majors", majors));
        }
        return out;
    }

    private Object contacts(JsonObject s, String key) { return s.get(key); }

    // ---------- VR ----------
    private Map<String, Object> vrItem(JsonObject v) {
        JsonObject s = b.schoolByCode(str(v, "schoolCode"));
        Map<String, Object> m = pick(v, "id", "schoolCode");
        m.put("schoolName", str(s, "schoolName"));
        m.putAll(pick(v, "scene", "sceneName", "sceneType", "url", "thumbnailUrl", "uploadDate", "uploadUser", "uploadIp",
                "resolution", "fileSize", "description", "status"));
        int id = v.get("id").getAsInt();
        // Visit counts in this stub are the seed's figure plus the visits counted in memory since
        // start, so the added part resets when the stub restarts.
        m.put("visitCount", String.valueOf(v.get("visitCount").getAsInt() + vrVisits.getOrDefault(id, 0)));
        return m;
    }

    List<Map<String, Object>> vrImages(String schoolCode) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject v : b.list("vrImages")) if (str(v, "schoolCode").equalsIgnoreCase(schoolCode)) out.add(vrItem(v));
        return out;
    }

    private Object allVr() {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (JsonObject v : b.list("vrImages")) groups.computeIfAbsent(str(v, "schoolCode"), k -> new ArrayList<>()).add(vrItem(v));
        List<Object> out = new ArrayList<>();
        groups.forEach((code, imgs) -> out.add(m("schoolCode", code, "schoolName", str(b.schoolByCode(code), "schoolName"), "vrImages", imgs)));
        return out;
    }

    private Object markers(Req r) {
        int vrImgId = (int) r.needL("vrImgId");
        if (b.list("vrImages").stream().noneMatch(v -> v.get("id").getAsInt() == vrImgId)) throw new ApiError(1002002, "全景图不存在");
        vrVisits.merge(vrImgId, 1, Integer::sum);
        List<Object> out = new ArrayList<>();
        for (JsonObject mk : b.list("vrMarkers")) {
            if (mk.get("vrImgId").getAsInt() != vrImgId) continue;
            Map<String, Object> m = pick(mk, "id", "vrImgId", "name", "type", "yaw", "pitch", "description", "linkScene", "linkSchoolCode");
            m.put("clickCount", markerClicks.getOrDefault(mk.get("id").getAsInt(), 0));
            out.add(m);
        }
        return out;
    }

    /** Counts the click and answers the marker's target: the linked scene, else the linked school code, else its name. */
    private Object clickMarker(Req r) {
        int id = (int) r.needL("id");
        for (JsonObject mk : b.list("vrMarkers")) {
            if (mk.get("id").getAsInt() != id) continue;
            markerClicks.merge(id, 1, Integer::sum);
            String scene = str(mk, "linkScene"), school = str(mk, "linkSchoolCode");
            return scene != null ? scene : school != null ? school : str(mk, "name");
        }
        throw new ApiError(1002002, "标注不存在");
    }

    // ---------- enrollment plans ----------
    private Object plans() {
        List<JsonObject> all = b.list("plans");
        all.sort(Comparator.comparing((JsonObject p) -> str(p, "plannedYear")).reversed().thenComparing(p -> str(p, "schoolCode")));
        List<Object> out = new ArrayList<>();
        for (JsonObject p : all) {
            Map<String, Object> m = pick(p, "id", "province", "city", "nature", "gradation", "batch", "schoolCode");
            m.put("schoolName", str(b.schoolByCode(str(p, "schoolCode")), "schoolName"));
            m.put("plannedYear", str(p, "plannedYear"));
            m.put("plannedNumber", String.valueOf(p.get("plannedNumber").getAsInt()));
            m.putAll(pick(p, "tuition", "remark"));
            out.add(m);
        }
        return out;
    }

    private Object planFiles(Req r) {
        JsonObject s = school(r.need("schoolCode"));
        String year = r.need("plannedYear", "year");
        List<Object> out = new ArrayList<>();
        for (JsonObject p : b.list("plans")) {
            if (!str(p, "schoolCode").equals(str(s, "schoolCode")) || !str(p, "plannedYear").equals(year)) continue;
            Map<String, Object> m = pick(p, "id", "province", "city", "nature", "gradation", "batch", "schoolCode");
            m.put("schoolName", str(s, "schoolName"));
            m.putAll(pick(p, "plannedYear", "plannedNumber", "imageUrls", "fileUrl", "fromUrl", "remark"));
            out.add(m);
        }
        return out;
    }
}
