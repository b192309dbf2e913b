// Stand-in for the app's backend, which cannot be had: look-ups computed from seed.json — majors (search,
// filters, detail), score categories/batches/lines, one-score-one-rank tables, admission recommendations,
// admission-query provinces and entries.
package com.welrivo.xxp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.welrivo.xxp.stub.StubBackend.m;
import static com.welrivo.xxp.stub.StubBackend.pick;
import static com.welrivo.xxp.stub.StubBackend.str;

final class LookupApi {
    static final String[] LIST_FIELDS = {"majorId", "majorCode", "majorName", "majorNote", "majorGradation", "majorYear", "majorScore",
            "tuitionFee", "employmentRate", "majorCategoryId", "majorCategoryName", "majorCategory", "degreeType", "majorCategoryCode",
            "secondCode", "secondName"};
    static final String[] DETAIL_EXTRA = {"majorDescription", "languageRequirement", "employmentDirection", "mainCourses",
            "subjectGuide", "trainingObjectives", "trainingRequirements", "topInstitutions"};
    static final List<String> LEVELS = List.of("冲刺", "稳妥", "保底");

    private final StubBackend b;

    LookupApi(StubBackend b) {
        this.b = b;
        b.post("zyk/filter_options", this::filterOptions);
        b.post("zyk/search_majors", this::searchMajors);
        b.post("zyk/get_major_detail", r -> detail(major((int) r.needL("majorId"))));
        b.post("zyk/get_majors", r -> b.list("majors").stream().map(this::detail).toList());
        b.post("fsx/score_categories", r -> b.list("scoreCategories"));
        b.post("fsx/score_batches", r -> b.list("scoreBatches"));
        b.post("fsx/score_line/all", this::allScoreLines);
        b.post("fsx/rank_batch_mapping", this::rankBatchMapping);
        b.post("fsx/rank", this::rank);
        b.post("fsx/recommend_grouped", this::recommend);
        b.post("yxk/provinces", r -> b.list("queryProvinces"));
        b.post("yxk/entries", this::entries);
    }

    // ---------- majors ----------
    JsonObject major(int id) {
        for (JsonObject m : b.list("majors")) if (m.get("majorId").getAsInt() == id) return m;
        throw new ApiError(1002002, "专业不存在");
    }

    private Map<String, Object> detail(JsonObject m) {
        Map<String, Object> out = pick(m, LIST_FIELDS);
        out.putAll(pick(m, DETAIL_EXTRA));
        return out;
    }

    private Object filterOptions(Req r) {
        String grad = blankToNull(r.s("majorGradation"));
        TreeSet<String> grads = new TreeSet<>(), years = new TreeSet<>();
        for (JsonObject m : b.list("majors")) {
            grads.add(str(m, "majorGradation"));
            if (grad == null || grad.equals(str(m, "majorGradation"))) years.add(str(m, "majorYear"));
        }
        List<Object> cats = new ArrayList<>();
        for (JsonObject c : b.list("majorCategories"))
            if (grad == null || grad.equals(str(c, "categoryNature"))) cats.add(pick(c, "categoryId", "categoryCode", "categoryName", "categoryNature"));
        return m("gradations", new ArrayList<>(grads.descendingSet()), "years", new ArrayList<>(years), "categories", cats);
    }

    private Object searchMajors(Req r) {
        String kw = blankToNull(r.s("keyword")), grad = blankToNull(r.s("majorGradation")),
                cat = blankToNull(r.s("majorCategoryCode", "majorMainCategoryCode", "categoryCode")), year = blankToNull(r.s("majorYear"));
        int pageNum = StubBackend.pageNo(r.i("pageNum", "pageNo")), pageSize = StubBackend.pageSize(r.i("pageSize"), 20);
        List<Object> hits = new ArrayList<>();
        List<JsonObject> all = b.list("majors");
        all.sort(Comparator.comparing(m -> str(m, "majorCode")));
        for (JsonObject m : all) {
            if (kw != null && !str(m, "majorName").toLowerCase().contains(kw.toLowerCase())
                    && !str(m, "majorCode").toLowerCase().contains(kw.toLowerCase())) continue;
            if (grad != null && !grad.equals(str(m, "majorGradation"))) continue;
            if (cat != null && !cat.equals(str(m, "majorCategoryCode")) && !cat.equals(str(m, "secondCode"))) continue;
            if (year != null && !year.equals(str(m, "majorYear"))) continue;
            hits.add(pick(m, LIST_FIELDS));
        }
        return m("total", (long) hits.size(), "pageNum", pageNum, "pageSize", pageSize, "list", StubBackend.page(hits, pageNum, pageSize));
    }

    static String blankToNull(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    // ---------- score lines ----------
    private List<JsonObject> lines(String schoolCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : b.list("scoreLines")) if (str(l, "schoolCode").equalsIgnoreCase(schoolCode)) out.add(l);
        return out;
    }

    /** {min, avg, max} of a group, from its majors' rows [name, min, avg, max]. */
    private static int[] groupStats(JsonObject line) {
        int min = Integer.MAX_VALUE, max = 0, sum = 0, n = 0;
        for (JsonElement e : line.getAsJsonArray("majors")) {
            JsonArray a = e.getAsJsonArray();
            min = Math.min(min, a.get(1).getAsInt()); sum += a.get(2).getAsInt(); max = Math.max(max, a.get(3).getAsInt()); n++;
        }
        return new int[]{min, n == 0 ? 0 : Math.round((float) sum / n), max};
    }

    private String name(String seedKey, String field, int id) {
        for (JsonObject o : b.list(seedKey)) if (o.get("id").getAsInt() == id) return str(o, field);
        return "未知";
    }

    /** A one-line summary of a school's latest lines, e.g. "2024年 物理类最低528分 / 历史类最低520分". */
    String scoreSummary(String schoolCode) {
        List<JsonObject> ls = lines(schoolCode);
        if (ls.isEmpty()) return "暂无分数线";
        int year = ls.stream().mapToInt(l -> l.get("year").getAsInt()).max().getAsInt();
        Map<String, Integer> mins = new LinkedHashMap<>();
        ls.sort(Comparator.comparingInt(l -> l.get("categoryId").getAsInt()));
        for (JsonObject l : ls)
            if (l.get("year").getAsInt() == year)
                mins.merge(name("scoreCategories", "categoryName", l.get("categoryId").getAsInt()), groupStats(l)[0], Math::min);
        List<String> parts = new ArrayList<>();
        mins.forEach((k, v) -> parts.add(k + "最低" + v + "分"));
        return year + "年 " + String.join(" / ", parts);
    }

    private Object allScoreLines(Req r) {
        JsonObject s = b.school.school(r.need("schoolCode"));
        TreeMap<Integer, Map<String, Map<String, Object>>> byYear = new TreeMap<>(Comparator.reverseOrder());
        List<JsonObject> ls = lines(str(s, "schoolCode"));
        ls.sort(Comparator.comparingInt((JsonObject l) -> l.get("categoryId").getAsInt()).thenComparingInt(l -> l.get("batchId").getAsInt())
                .thenComparing(l -> str(l, "groupCode")));
        for (JsonObject l : ls) {
            int cat = l.get("categoryId").getAsInt(), batch = l.get("batchId").getAsInt();
            Map<String, Object> item = byYear.computeIfAbsent(l.get("year").getAsInt(), y -> new LinkedHashMap<>())
                    .computeIfAbsent(cat + "/" + batch, k -> m("categoryId", cat, "categoryName", name("scoreCategories", "categoryName", cat),
                            "batchId", batch, "batchName", name("scoreBatches", "batchName", batch), "groups", new ArrayList<>()));
            int[] st = groupStats(l);
            List<Object> majors = new ArrayList<>();
            for (JsonElement e : l.getAsJsonArray("majors")) {
                JsonArray a = e.getAsJsonArray();
                majors.add(m("majorName", a.get(0).getAsString(), "minScore", a.get(1).getAsInt(), "averageScore", a.get(2).getAsInt(), "maxScore", a.get(3).getAsInt()));
            }
            @SuppressWarnings("unchecked") List<Object> groups = (List<Object>) item.get("groups");
            groups.add(m("groupId", l.get("id").getAsInt(), "groupCode", str(l, "groupCode"), "minScore", st[0], "averageScore", st[1],
                    "maxScore", st[2], "majors", majors));
        }
        List<Object> out = new ArrayList<>();
        byYear.forEach((y, items) -> out.add(m("year", y, "items", new ArrayList<>(items.values()))));
        return out;
    }

    // ---------- ranks ----------
    private Object rankBatchMapping(Req r) {
        String province = r.need("province");
        Integer batch = r.i("scoreBatchId");
        List<Object> out = new ArrayList<>();
        for (JsonObject o : b.list("rankBatchMappings"))
            if (sameProvince(o, province) && (batch == null || batch == o.get("scoreBatchId").getAsInt())) {
                JsonObject c = o.deepCopy();
                c.addProperty("province", province); // answered under the name the app asked with
                out.add(c);
            }
        return out;
    }

    /** The prediction screen names a province by its short name ("广西"), the seed by its full one ("广西壮族自治区"). */
    private static boolean sameProvince(JsonObject o, String province) {
        String full = str(o, "province");
        return full != null && full.startsWith(province);
    }

    /** Candidates per score (index = score 0..750) for one province, year and subject type. */
    private int[] table(JsonObject t) {
        int[] counts = new int[751];
        for (JsonElement e : t.getAsJsonArray("bands")) {
            JsonArray a = e.getAsJsonArray();
            for (int s = Math.max(0, a.get(0).getAsInt()); s <= Math.min(750, a.get(1).getAsInt()); s++) counts[s] = a.get(2).getAsInt();
        }
        return counts;
    }

    private static int rankAt(int[] counts, int score) {
        int rank = 0;
        for (int s = 750; s >= Math.max(0, score); s--) rank += counts[s];
        return rank;
    }

    private JsonObject rankTable(String province, int year, String subjectType) {
        for (JsonObject t : b.list("rankTables"))
            if (sameProvince(t, province) && t.get("year").getAsInt() == year && subjectType.equals(str(t, "subjectType"))) return t;
        return null;
    }

    private static String subjectType(Req r) {
        String st = r.need("subjectType");
        if (!st.equals("physics") && !st.equals("history")) throw new ApiError(1001001, "subjectType 只能是 physics 或 history");
        return st;
    }

    private static int score(Req r) {
        long s = r.needL("score");
        if (s < 0 || s > 750) throw new ApiError(1001001, "分数需在 0-750 之间");
        return (int) s;
    }

    /** The rank batch a score batch (and tag) maps to in a province; code 1001001 when the batch needs a tag that was not given. */
    private int rankBatch(String province, int batchId, String tag) {
        List<JsonObject> opts = new ArrayList<>();
        for (JsonObject o : b.list("rankBatchMappings"))
            if (sameProvince(o, province) && o.get("scoreBatchId").getAsInt() == batchId) opts.add(o);
        if (opts.isEmpty()) return batchId;
        for (JsonObject o : opts) if (tag != null && tag.equals(str(o, "tag"))) return o.get("rankBatchId").getAsInt();
        for (JsonObject o : opts) if ("default".equals(str(o, "tag"))) return o.get("rankBatchId").getAsInt();
        throw new ApiError(1001001, "该批次需要选择方向（tag）");
    }

    private Object rank(Req r) {
        String province = r.need("province"), st = subjectType(r), tag = blankToNull(r.s("tag"));
        int score = score(r), rankBatch = rankBatch(province, (int) r.needL("batchId"), tag);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : b.list("rankTables")) {
            if (!sameProvince(t, province) || !st.equals(str(t, "subjectType"))) continue;
            int year = t.get("year").getAsInt();
            int[] counts = table(t);
            int total = rankAt(counts, 0), rank = rankAt(counts, score);
            Integer above = null;
            for (JsonObject l : b.list("batchLines"))
                if (sameProvince(l, province) && l.get("year").getAsInt() == year && st.equals(str(l, "subjectType"))
                        && l.get("batchId").getAsInt() == rankBatch) above = rankAt(counts, l.get("score").getAsInt());
            out.add(m("year", year, "score", score, "rank", rank, "sameScoreCount", counts[score], "totalAboveMinScore", above,
                    "percentile", total == 0 ? null : Math.round(rank * 10000.0 / total) / 100.0));
        }
        out.sort(Comparator.comparing(m -> -((Integer) m.get("year"))));
        return out;
    }

    /** Schools whose latest lines fit the score, one entry per school and level (冲刺 / 稳妥 / 保底). */
    private Object recommend(Req r) {
        String province = r.need("province"), st = subjectType(r), tag = blankToNull(r.s("tag"));
        int score = score(r), cat = (int) r.needL("categoryId"), batch = (int) r.needL("batchId");
        rankBatch(province, batch, tag);
        Map<String, Integer> latest = new LinkedHashMap<>();
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject l : b.list("scoreLines")) {
            if (!sameProvince(l, province) || l.get("categoryId").getAsInt() != cat || l.get("batchId").getAsInt() != batch) continue;
            candidates.add(l);
            latest.merge(str(l, "schoolCode"), l.get("year").getAsInt(), Math::max);
        }
        Map<String, Map<String, Object>> bySchoolLevel = new LinkedHashMap<>();
        for (JsonObject l : candidates) {
            String code = str(l, "schoolCode");
            int year = l.get("year").getAsInt();
            if (year != latest.get(code)) continue;
            int[] stt = groupStats(l);
            int diff = score - stt[0];
            String level = diff < -15 ? null : diff < 0 ? "冲刺" : diff < 15 ? "稳妥" : diff <= 80 ? "保底" : null;
            if (level == null) continue;
            JsonObject s = b.schoolByCode(code), t = rankTable(province, year, st);
            int[] counts = t == null ? null : table(t);
            List<Object> majors = new ArrayList<>();
            for (JsonElement e : l.getAsJsonArray("majors")) {
                JsonArray a = e.getAsJsonArray();
                majors.add(m("majorName", a.get(0).getAsString(), "minScore", a.get(1).getAsInt(), "maxScore", a.get(3).getAsInt(),
                        "averageScore", a.get(2).getAsInt(), "minRank", counts == null ? null : rankAt(counts, a.get(1).getAsInt())));
            }
            Map<String, Object> group = m("id", l.get("id").getAsInt(), "schoolId", s.get("id").getAsInt(), "schoolName", str(s, "schoolName"),
                    "schoolCode", code, "groupCode", str(l, "groupCode").replaceAll("\\D", ""), "batchName", name("scoreBatches", "batchName", batch),
                    "minScore", stt[0], "maxScore", stt[2], "averageScore", stt[1],
                    "minRank", counts == null ? null : rankAt(counts, stt[0]), "maxRank", counts == null ? null : rankAt(counts, stt[2]),
                    "tag", level, "majors", majors);
            Map<String, Object> rs = bySchoolLevel.computeIfAbsent(code + "|" + level, k -> m("schoolId", s.get("id").getAsInt(),
                    "schoolName", str(s, "schoolName"), "schoolCode", code, "tag", level, "groups", new ArrayList<>()));
            @SuppressWarnings("unchecked") List<Map<String, Object>> groups = (List<Map<String, Object>>) rs.get("groups");
            groups.add(group);
        }
        List<Map<String, Object>> out = new ArrayList<>(bySchoolLevel.values());
        out.sort(Comparator.comparingInt((Map<String, Object> x) -> LEVELS.indexOf((String) x.get("tag")))
                .thenComparing(x -> -topMin(x)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static int topMin(Map<String, Object> school) {
        return ((List<Map<String, Object>>) school.get("groups")).stream().mapToInt(g -> (Integer) g.get("minScore")).max().orElse(0);
    }

    // ---------- admission-query entries ----------
    private Object entries(Req r) {
        Integer id = r.i("id", "provinceId");
        String name = blankToNull(r.s("name"));
        Map<Integer, String> provinceNames = new LinkedHashMap<>();
        for (JsonObject p : b.list("queryProvinces")) provinceNames.put(p.get("id").getAsInt(), str(p, "name"));
        List<Object> out = new ArrayList<>();
        for (JsonObject e : b.list("queryEntries")) {
            int pid = e.get("provinceId").getAsInt();
            if (id != null && id != pid) continue;
            if (name != null && !name.equals(provinceNames.get(pid)) && !str(e, "name").contains(name)) continue;
            out.add(e);
        }
        return out;
    }
}
