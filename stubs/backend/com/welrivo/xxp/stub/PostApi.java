// Stand-in for the app's backend, which cannot be had: school-circle posts (list, random, create, images,
// like, delete, detail), image uploads, comments with nested replies, and school ratings.
package com.welrivo.xxp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrivo.xxp.stub.StubBackend.ApiError;
import com.welrivo.xxp.stub.StubBackend.Part;
import com.welrivo.xxp.stub.StubBackend.Req;
import com.welrivo.xxp.stub.StubBackend.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.welrivo.xxp.stub.StubBackend.m;
import static com.welrivo.xxp.stub.StubBackend.str;

/**
 * Keeps posts, comments, replies and ratings only in memory, filled at construction from the seed
 * lists and numbered by its own counters, so every change is lost when the process ends, unlike a
 * backend that keeps its data in storage.
 */
final class PostApi {
    static final int MAX_IMAGES = 9;

    static final class Post {
        int id, schoolId; long userId; String title, content, ip, device, createdAt; boolean deleted;
        final List<String> images = new ArrayList<>(); final Set<Long> likes = new HashSet<>();
    }
    static final class Comment {
        int id, postId, commentId; long userId; String content, ip, device, createdAt; List<String> images = List.of();
    }
    static final class Rating {
        int id, schoolId; long userId; int teaching, accommodation, dining, environment, genderRatio;
        List<String> images = List.of(); String createdAt, ip, device, comment;
    }

    private final StubBackend b;
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>(), replies = new LinkedHashMap<>();
    private final List<Rating> ratings = new ArrayList<>();
    private int postSeq = 0, commentSeq = 0, replySeq = 0, ratingSeq = 0;

    PostApi(StubBackend b) {
        this.b = b;
        loadSeed();
        b.post("yxk/list", this::list);
        b.post("yxk/posts/random", this::random);
        b.post("yxk/create", this::create);
        b.post("upload/image", this::upload);
        b.post("yxk/image/create", this::addImage);
        b.post("yxk/like", this::like);
        b.post("yxk/deletePost", this::delete);
        b.post("yxk/getPostDetail", this::detail);
        b.getPrefix("yxk/comments/list", r -> commentList(post(StubBackend.num(r.rest, "postId"))));
        b.getPrefix("yxk/comments/replies", r -> replyList(comment(StubBackend.num(r.rest, "commentId"))));
        b.post("yxk/comments/create", this::createComment);
        b.post("yxk/comments/reply", this::createReply);
        b.post("yxk/rating/list", this::ratingList);
        b.post("yxk/rating/summary", this::ratingSummary);
        b.post("yxk/rating/check", r -> {
            User u = b.optUser(r);
            Long uid = u != null ? Long.valueOf(u.id) : r.l("userId", "user_id");
            int sid = school(r).get("id").getAsInt();
            return uid != null && ratings.stream().anyMatch(x -> x.schoolId == sid && x.userId == uid);
        });
        b.post("yxk/rating/create", this::createRating);
    }

    private void loadSeed() {
        for (JsonObject o : b.list("posts")) {
            Post p = new Post();
            p.id = ++postSeq; p.schoolId = b.schoolByCode(str(o, "schoolCode")).get("id").getAsInt();
            p.userId = b.byPhone.get(str(o, "userPhone")).id; p.title = str(o, "title"); p.content = str(o, "content");
            p.ip = "10.0.0.8"; p.device = "Pixel 7"; p.createdAt = str(o, "createdAt");
            o.getAsJsonArray("images").forEach(e -> p.images.add(e.getAsString()));
            o.getAsJsonArray("likedBy").forEach(e -> p.likes.add(b.byPhone.get(e.getAsString()).id));
            posts.put(p.id, p);
        }
        for (JsonObject o : b.list("comments")) {
            Comment c = newComment(b.byPhone.get(str(o, "userPhone")).id, str(o, "content"), List.of(), "10.0.0.8", "Pixel 7");
            c.postId = o.get("postIndex").getAsInt() + 1; c.createdAt = str(o, "createdAt"); c.id = ++commentSeq;
            comments.put(c.id, c);
            for (JsonElement re : o.getAsJsonArray("replies")) {
                JsonObject ro = re.getAsJsonObject();
                Comment rp = newComment(b.byPhone.get(str(ro, "userPhone")).id, str(ro, "content"), List.of(), "10.0.0.9", "Mi 13");
                rp.commentId = c.id; rp.createdAt = str(ro, "createdAt"); rp.id = ++replySeq;
                replies.put(rp.id, rp);
            }
        }
        for (JsonObject o : b.list("ratings")) {
            Rating x = new Rating();
            x.id = ++ratingSeq; x.schoolId = b.schoolByCode(str(o, "schoolCode")).get("id").getAsInt();
            x.userId = b.byPhone.get(str(o, "userPhone")).id; x.teaching = o.get("teachingRating").getAsInt();
            x.accommodation = o.get("accommodationRating").getAsInt(); x.dining = o.get("diningRating").getAsInt();
            x.environment = o.get("environmentRating").getAsInt(); x.genderRatio = o.get("genderRatioRating").getAsInt();
            x.createdAt = str(o, "createdAt");
            ratings.add(x);
        }
    }

    // ---------- helpers ----------
    /** Uploaded images: present, at most maxMb, and an image by content type or file name. */
    static void checkImage(Part p, int maxMb) {
        if (p.data.length == 0) throw new ApiError(1001002, "缺少图片文件");
        if (p.data.length > maxMb * 1024 * 1024) throw new ApiError(1001001, "图片不能超过 " + maxMb + "MB");
        String fn = p.filename == null ? "" : p.filename.toLowerCase();
        if (!p.contentType.toLowerCase().startsWith("image/") && !fn.matches(".*\\.(png|jpe?g|gif|webp|bmp|heic)"))
            throw new ApiError(1001001, "只支持上传图片");
    }

    /** A URL on this server is kept as its "/files/..." path so answers follow the server's own address. */
    private String local(String url) {
        String u = url.trim();
        return u.startsWith(b.host()) ? u.substring(b.host().length()) : u;
    }

    private List<String> csv(String images) {
        List<String> out = new ArrayList<>();
        if (images != null) for (String s : images.split(",")) if (!s.isBlank()) out.add(local(s));
        return out;
    }

    private JsonObject school(Req r) {
        JsonObject s = b.schoolById(r.needL("schoolId", "school_id"));
        if (s == null) throw new ApiError(1002002, "学校不存在");
        return s;
    }

    private Post post(Long id) {
        Post p = id == null ? null : posts.get(id.intValue());
        if (p == null || p.deleted) throw new ApiError(1002002, "帖子不存在或已被删除");
        return p;
    }

    private Comment comment(Long id) {
        Comment c = id == null ? null : comments.get(id.intValue());
        if (c == null || posts.get(c.postId).deleted) throw new ApiError(1002002, "评论不存在");
        return c;
    }

    private String userName(long id) { User u = b.users.get(id); return u == null ? "已注销用户" : u.name; }
    private String userAvatar(long id) { User u = b.users.get(id); return u == null ? "" : u.avatar; }

    private int commentCount(Post p) {
        int n = 0;
        for (Comment c : comments.values()) if (c.postId == p.id) n += 1 + (int) replies.values().stream().filter(x -> x.commentId == c.id).count();
        return n;
    }

    private Map<String, Object> postJson(Post p, Long viewer) {
        JsonObject s = b.schoolById(p.schoolId);
        List<Object> imgs = new ArrayList<>();
        for (int i = 0; i < p.images.size(); i++) imgs.add(m("image_id", p.id * 100 + i + 1, "post_id", p.id, "image_url", p.images.get(i)));
        return m("post_id", p.id, "school_id", p.schoolId, "user_id", p.userId, "title", p.title, "content", p.content,
                "ip_address", p.ip, "device_model", p.device, "commentCount", commentCount(p), "likeCount", p.likes.size(),
                "created_at", p.createdAt, "images", imgs, "isLiked", viewer != null && p.likes.contains(viewer),
                "userName", userName(p.userId), "userAvatar", userAvatar(p.userId), "schoolName", str(s, "schoolName"),
                "schoolCode", str(s, "schoolCode"), "schoolAvatar", str(s, "schoolAvatar"));
    }

    private Long viewer(Req r) {
        User u = b.optUser(r);
        return u != null ? Long.valueOf(u.id) : r.l("userId", "user_id");
    }

    private User author(Req r) {
        User u = b.auth(r);
        StubBackend.sameUser(u, r.l("userId", "user_id"));
        return u;
    }

    // ---------- posts ----------
    private Object list(Req r) {
        int schoolId = school(r).get("id").getAsInt();
        int pageNo = StubBackend.pageNo(r.i("pageNo", "pageNum", "page")), pageSize = StubBackend.pageSize(r.i("pageSize"), 15);
        String sort = String.valueOf(r.s("sort", "sortBy", "orderBy")).toLowerCase();
        List<Post> all = new ArrayList<>(posts.values().stream().filter(p -> !p.deleted && p.schoolId == schoolId).toList());
        Comparator<Post> latest = Comparator.comparing((Post p) -> p.createdAt).thenComparingInt(p -> p.id).reversed();
        all.sort(switch (sort) {
            case "hot", "hottest", "comments" -> Comparator.comparingInt(this::commentCount).reversed().thenComparing(latest);
            case "likes", "like" -> Comparator.comparingInt((Post p) -> p.likes.size()).reversed().thenComparing(latest);
            default -> latest;
        });
        Long viewer = viewer(r);
        List<Object> items = new ArrayList<>();
        for (Post p : StubBackend.page(all, pageNo, pageSize)) items.add(postJson(p, viewer));
        return m("total", all.size(), "pageSize", pageSize, "pageNo", pageNo,
                "totalPages", (all.size() + pageSize - 1) / pageSize, "list", items);
    }

    private Object random(Req r) {
        Long limit = r.ql("limit");
        int n = limit == null ? 20 : (int) Math.max(1, Math.min(50, limit));
        List<Post> all = new ArrayList<>(posts.values().stream().filter(p -> !p.deleted).toList());
        Collections.shuffle(all, b.random);
        Long viewer = viewer(r);
        List<Object> out = new ArrayList<>();
        for (Post p : all.subList(0, Math.min(n, all.size()))) out.add(postJson(p, viewer));
        return out;
    }

    private Object create(Req r) {
        User u = author(r);
        int schoolId = school(r).get("id").getAsInt();
        String title = r.s("title"), content = r.s("content");
        if (title == null || title.isBlank()) throw new ApiError(1001001, "标题不能为空");
        if (content == null || content.isBlank()) throw new ApiError(1001001, "内容不能为空");
        if (title.length() > 50) throw new ApiError(1001001, "标题不能超过 50 字");
        if (content.length() > 2000) throw new ApiError(1001001, "内容不能超过 2000 字");
        Post p = new Post();
        p.id = ++postSeq; p.schoolId = schoolId; p.userId = u.id; p.title = title.trim(); p.content = content;
        p.ip = r.ip(); p.device = r.s("deviceModel", "device_model"); p.createdAt = StubBackend.now();
        posts.put(p.id, p);
        return m("code", 0, "postId", p.id, "message", "发布成功");
    }

    /**
     * One path, two reply shapes: PostEditor/PostDetail parse data as a String (the URL); RatingEditor parses
     * {imageUrl}. Its uploads are the only ones named "rating_*" (utils/copyUriToTempFile), so that name — or
     * ?shape=object — selects the object form.
     */
    private Object upload(Req r) {
        b.auth(r);
        Part p = r.parts().get("image");
        if (p == null) p = r.parts().values().stream().filter(x -> x.filename != null).findFirst().orElse(null);
        if (p == null) throw new ApiError(1001002, "缺少图片文件");
        checkImage(p, 10);
        String url = b.storeFile("img", p.filename, p.data);
        boolean object = "object".equals(r.q("shape")) || (p.filename != null && p.filename.startsWith("rating_"));
        return object ? m("imageUrl", url) : url;
    }

    private Object addImage(Req r) {
        User u = b.auth(r);
        Post p = post(r.needL("postId", "post_id"));
        if (p.userId != u.id) throw new ApiError(1002001, "只能给自己的帖子添加图片");
        String url = r.need("url", "imageUrl", "image_url");
        if (p.images.size() >= MAX_IMAGES) throw new ApiError(1001001, "每个帖子最多 " + MAX_IMAGES + " 张图片");
        p.images.add(local(url));
        return null;
    }

    private Object like(Req r) {
        User u = author(r);
        Post p = post(r.needL("postId", "post_id"));
        if (!b.isVip(u)) throw new ApiError(1003002, "需要VIP才能点赞");
        if (!p.likes.remove(u.id)) p.likes.add(u.id);
        return null;
    }

    private Object delete(Req r) {
        User u = author(r);
        Post p = post(r.needL("postId", "post_id"));
        if (p.userId != u.id) throw new ApiError(1002001, "无权限删除此帖子");
        p.deleted = true;
        return null;
    }

    private Object detail(Req r) {
        User u = author(r);
        Post p = post(r.needL("postId", "post_id"));
        if (!b.isVip(u)) throw new ApiError(1003002, "需要VIP才能查看此内容");
        return postJson(p, u.id);
    }

    // ---------- comments ----------
    private Comment newComment(long userId, String content, List<String> images, String ip, String device) {
        Comment c = new Comment();
        c.userId = userId; c.content = content; c.images = images; c.ip = ip; c.device = device; c.createdAt = StubBackend.now();
        return c;
    }

    private List<Object> images(Comment c) {
        List<Object> out = new ArrayList<>();
        for (String s : c.images) out.add(m("imageUrl", s));
        return out;
    }

    private List<Object> replyList(Comment c) {
        List<Object> out = new ArrayList<>();
        for (Comment x : replies.values())
            if (x.commentId == c.id)
                out.add(m("replyId", x.id, "commentId", c.id, "userId", x.userId, "content", x.content, "ipAddress", x.ip,
                        "deviceModel", x.device, "createdAt", x.createdAt, "userName", userName(x.userId), "userAvatar", userAvatar(x.userId),
                        "commentImages", images(x)));
        return out;
    }

    private Object commentList(Post p) {
        List<Object> out = new ArrayList<>();
        for (Comment c : comments.values())
            if (c.postId == p.id)
                out.add(m("commentId", c.id, "postId", p.id, "userId", c.userId, "content", c.content, "createdAt", c.createdAt,
                        "userAvatar", userAvatar(c.userId), "userName", userName(c.userId), "commentImages", images(c), "replies", replyList(c)));
        return out;
    }

    private Comment checkedComment(Req r, User u) {
        String content = r.s("content");
        List<String> imgs = csv(r.s("images", "imageUrls"));
        if ((content == null || content.isBlank()) && imgs.isEmpty()) throw new ApiError(1001001, "评论内容不能为空");
        if (content != null && content.length() > 500) throw new ApiError(1001001, "评论不能超过 500 字");
        return newComment(u.id, content == null ? "" : content.trim(), imgs, r.ip(), r.s("deviceModel", "device_model"));
    }

    private Object createComment(Req r) {
        User u = author(r);
        Post p = post(r.needL("postId", "post_id"));
        Comment c = checkedComment(r, u);
        c.id = ++commentSeq; c.postId = p.id;
        comments.put(c.id, c);
        return null;
    }

    private Object createReply(Req r) {
        User u = author(r);
        Comment parent = comment(r.needL("commentId", "comment_id"));
        Comment c = checkedComment(r, u);
        c.id = ++replySeq; c.commentId = parent.id;
        replies.put(c.id, c);
        return null;
    }

    // ---------- ratings ----------
    private Object ratingList(Req r) {
        int sid = school(r).get("id").getAsInt();
        int pageNo = StubBackend.pageNo(r.i("pageNo", "pageNum")), pageSize = StubBackend.pageSize(r.i("pageSize"), 10);
        List<Object> out = new ArrayList<>();
        ratings.stream().filter(x -> x.schoolId == sid).sorted(Comparator.comparing((Rating x) -> x.createdAt).thenComparingInt(x -> x.id).reversed())
                .forEach(x -> out.add(m("ratingId", x.id, "userId", x.userId, "userName", userName(x.userId), "avatar", userAvatar(x.userId),
                        "teachingRating", x.teaching, "accommodationRating", x.accommodation, "diningRating", x.dining,
                        "environmentRating", x.environment, "genderRatioRating", x.genderRatio, "images", x.images, "createdAt", x.createdAt)));
        return StubBackend.page(out, pageNo, pageSize);
    }

    private static double avg(List<Rating> rs, java.util.function.ToIntFunction<Rating> f) {
        return rs.isEmpty() ? 0.0 : Math.round(rs.stream().mapToInt(f).average().orElse(0) * 100) / 100.0;
    }

    private Object ratingSummary(Req r) {
        int sid = school(r).get("id").getAsInt();
        List<Rating> rs = ratings.stream().filter(x -> x.schoolId == sid).toList();
        return m("avgTeaching", avg(rs, x -> x.teaching), "avgAccommodation", avg(rs, x -> x.accommodation), "avgDining", avg(rs, x -> x.dining),
                "avgEnvironment", avg(rs, x -> x.environment), "avgGenderRatio", avg(rs, x -> x.genderRatio), "count", rs.size());
    }

    private int stars(Req r, String camel, String snake) {
        long v = r.needL(camel, snake);
        if (v < 1 || v > 5) throw new ApiError(1001001, "评分需在 1-5 之间：" + camel);
        return (int) v;
    }

    private Object createRating(Req r) {
        User u = author(r);
        int sid = school(r).get("id").getAsInt();
        Rating x = new Rating();
        x.teaching = stars(r, "teachingRating", "teaching_rating");
        x.accommodation = stars(r, "accommodationRating", "accommodation_rating");
        x.dining = stars(r, "diningRating", "dining_rating");
        x.environment = stars(r, "environmentRating", "environment_rating");
        x.genderRatio = stars(r, "genderRatioRating", "gender_ratio_rating");
        if (ratings.stream().anyMatch(o -> o.schoolId == sid && o.userId == u.id)) throw new ApiError(1003001, "你已经评价过这所学校");
        List<String> imgs = new ArrayList<>();
        JsonElement e = r.el("images", "upload_image_urls", "imageUrls");
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(i -> imgs.add(local(i.getAsString())));
        else if (e != null) imgs.addAll(csv(e.getAsString()));
        if (imgs.size() > MAX_IMAGES) throw new ApiError(1001001, "最多 " + MAX_IMAGES + " 张图片");
        x.id = ++ratingSeq; x.schoolId = sid; x.userId = u.id; x.images = imgs; x.createdAt = StubBackend.now();
        x.ip = r.s("ipAddress", "ip_address") != null ? r.s("ipAddress", "ip_address") : r.ip();
        x.device = r.s("deviceModel", "device_model", "device_model_name"); x.comment = r.s("comment");
        ratings.add(x);
        return "评价成功";
    }
}
