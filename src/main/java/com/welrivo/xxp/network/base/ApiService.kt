/*
 * Declares the app's backend HTTP API as a Retrofit interface. It covers accounts and profile, VIP
 * orders paid through Alipay or WeChat, and community posts and comments. It also covers school
 * data, VR markers, score lines, rank lookups, majors, the interest test, notices, versions and
 * enrollment plans. Retrofit builds the implementation at runtime. Each suspend method sends one
 * request, with a path relative to the base URL given to Retrofit, and decodes the reply into
 * ApiResp with a typed payload. Most methods, reads included, use POST with a request object as
 * the body; the rest use GET with path or query values, and the interface holds no state of its
 * own.
 */
package com.welrivo.xxp.network.base

import com.welrivo.xxp.network.auth.RefreshTokenRequest
import com.welrivo.xxp.network.auth.RefreshTokenResponse
import com.welrivo.xxp.network.fsx.ScoreBatch
import com.welrivo.xxp.network.fsx.ScoreCategory
import com.welrivo.xxp.network.fsx.req.RankBatchMappingReq
import com.welrivo.xxp.network.fsx.req.RankListReq
import com.welrivo.xxp.network.fsx.req.RecommendGroupedReq
import com.welrivo.xxp.network.fsx.req.SchoolCodeReq
import com.welrivo.xxp.network.fsx.req.ScoreLineReq
import com.welrivo.xxp.network.home.BannerItem
import com.welrivo.xxp.network.home.FileItem
import com.welrivo.xxp.network.home.NewsItem
import com.welrivo.xxp.network.lqcx.ProvinceEntry
import com.welrivo.xxp.network.lqcx.QueryEntry
import com.welrivo.xxp.network.lqyc.RankBatchMappingDTO
import com.welrivo.xxp.network.lqyc.RankResult
import com.welrivo.xxp.network.lqyc.RecommendedSchool
import com.welrivo.xxp.network.pay.VipPayStatusResp
import com.welrivo.xxp.network.pay.alipay.AlipayCreatePayResp
import com.welrivo.xxp.network.pay.alipay.VipCreateAlipayReq
import com.welrivo.xxp.network.pay.order.VipOrderDetailResp
import com.welrivo.xxp.network.pay.order.VipOrderListResp
import com.welrivo.xxp.network.pay.wechatpay.VipCreateWechatAppReq
import com.welrivo.xxp.network.pay.wechatpay.WechatCreatePayResp
import com.welrivo.xxp.network.post.CreatePostResponse
import com.welrivo.xxp.network.post.GetPostsResponse
import com.welrivo.xxp.network.post.Post
import com.welrivo.xxp.network.post.UploadImageResponse
import com.welrivo.xxp.network.post.comment.Comment
import com.welrivo.xxp.network.post.comment.ReplyComment
import com.welrivo.xxp.network.post.comment.req.CommentCreateReq
import com.welrivo.xxp.network.post.comment.req.ReplyCreateReq
import com.welrivo.xxp.network.post.req.CreatePostImageReq
import com.welrivo.xxp.network.post.req.CreatePostReq
import com.welrivo.xxp.network.post.req.DeletePostReq
import com.welrivo.xxp.network.post.req.GetPostDetailReq
import com.welrivo.xxp.network.post.req.GetPostsReq
import com.welrivo.xxp.network.post.req.LikePostReq
import com.welrivo.xxp.network.profile.AvatarDTO
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.welrivo.xxp.network.request.LoginRequest
import com.welrivo.xxp.network.request.RegisterRequest
import com.welrivo.xxp.network.request.VipRequest
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.welrivo.xxp.network.schoolDetial.SchoolQQ
import com.welrivo.xxp.network.schoolDetial.SchoolSwiperResponse
import com.welrivo.xxp.network.schoolDetial.SchoolVideoResponse
import com.welrivo.xxp.network.schoolDetial.SchoolWechat
import com.welrivo.xxp.network.update.Notice
import com.welrivo.xxp.network.update.UpdateResponse
import com.welrivo.xxp.network.user.CheckVipResp
import com.welrivo.xxp.network.user.req.CheckVipReq
import com.welrivo.xxp.network.user.req.ResetSmsReq
import com.welrivo.xxp.network.user.req.SendSmsReq
import com.welrivo.xxp.network.user.req.UpdatePasswordReq
import com.welrivo.xxp.network.user.req.UpdateProfileReq
import com.welrivo.xxp.network.yxk.Department
import com.welrivo.xxp.network.yxk.GroupScoreVO
import com.welrivo.xxp.network.yxk.RatingSummary
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.network.yxk.SchoolRatingDTO
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.network.yxk.VrMarker
import com.welrivo.xxp.network.yxk.YearlyScoreVO
import com.welrivo.xxp.network.yxk.req.AddMarkerReq
import com.welrivo.xxp.network.yxk.req.CheckSchoolRatedReq
import com.welrivo.xxp.network.yxk.req.ClickMarkerReq
import com.welrivo.xxp.network.yxk.req.CreateSchoolRatingReq
import com.welrivo.xxp.network.yxk.req.DeleteMarkerReq
import com.welrivo.xxp.network.yxk.req.GetDepartmentsWithMajorsReq
import com.welrivo.xxp.network.yxk.req.GetMarkersReq
import com.welrivo.xxp.network.yxk.req.GetSchoolBasicInfoReq
import com.welrivo.xxp.network.yxk.req.GetSchoolContactsReq
import com.welrivo.xxp.network.yxk.req.GetSchoolRatingListReq
import com.welrivo.xxp.network.yxk.req.GetSchoolRatingSummaryReq
import com.welrivo.xxp.network.yxk.req.GetSchoolsByRegionReq
import com.welrivo.xxp.network.yxk.req.GetSchoolsReq
import com.welrivo.xxp.network.yxk.req.GetVrImagesReq
import com.welrivo.xxp.network.yxk.req.QueryEntriesReq
import com.welrivo.xxp.network.yxk.req.UpdateMarkerReq
import com.welrivo.xxp.network.zsjh.EnrollmentPlan
import com.welrivo.xxp.network.zsjh.EnrollmentPlanFile
import com.welrivo.xxp.network.zyk.MajorDTO
import com.welrivo.xxp.network.zyk.MajorDetailDTO
import com.welrivo.xxp.network.zyk.MajorDetailQueryDTO
import com.welrivo.xxp.network.zyk.MajorFilterOptionsDTO
import com.welrivo.xxp.network.zyk.MajorFilterOptionsQueryDTO
import com.welrivo.xxp.network.zyk.MajorListDTO
import com.welrivo.xxp.network.zyk.MajorQueryDTO
import com.welrivo.xxp.network.zyk.req.FinishInterestEvaluationReq
import com.welrivo.xxp.network.zyk.req.GetEnrollmentPlansDetailReq
import com.welrivo.xxp.network.zyxq.InterestQuestion
import com.welrivo.xxp.network.zyxq.InterestResult
import com.welrivo.xxp.network.zyxq.SubmitRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method is suspend, so it must be called from a coroutine. Because the methods return the
 * decoded body rather than a Response, non-2xx statuses and network errors come back as thrown
 * exceptions, not inside ApiResp.
 */
interface ApiService {
    /**
     * ApiResp<Void> means no payload value is decoded, so callers can only act on the wrapper
     * itself.
     */
    @POST("user/sendSMS")
    suspend fun sendSMS(@Body request: SendSmsReq): ApiResp<Void>

    @POST("user/reset_sms")
    suspend fun sendResetSms(@Body req: ResetSmsReq): ApiResp<Void>

    @POST("user/register")
    suspend fun register(@Body request: RegisterRequest): ApiResp<Void>

    @POST("user/login")
    suspend fun login(@Body loginRequest: LoginRequest):  ApiResp<LoginResponse>

    /**
     * The body is a raw Map serialized as an object, so the key names are not checked at compile
     * time and must match what the server expects.
     */
    @POST("user/login/oneclick")
    suspend fun loginByToken(@Body tokenBody: Map<String, String>): ApiResp<LoginResponse>

    @POST("user/add_vip")
    suspend fun makeVip(@Body request: VipRequest): ApiResp<Void>

    @POST("user/update_password")
    suspend fun updatePassword(@Body req: UpdatePasswordReq): ApiResp<Void>

    /**
     * Takes no arguments, so Retrofit sends the POST with an empty body.
     */
    @POST("user/logout")
    suspend fun logout(): ApiResp<Void>

    /**
     * Unlike most status checks here, this one sends its input as a body object, not as a query
     * parameter.
     */
    @POST("user/check_vip_expiration")
    suspend fun checkVipStatus(@Body req: CheckVipReq): ApiResp<CheckVipResp>

    /**
     * 更新用户资料
     */
    @POST("user/update_profile")
    suspend fun updateUserProfile(

        @Body req: UpdateProfileReq
    ): ApiResp<Void>

    /**
     * Returns a RefreshTokenResponse payload wrapped in ApiResp, like the other calls.
     */
    @POST("user/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): ApiResp<RefreshTokenResponse>

    // 上传图片到服务器
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(
        @Part image: MultipartBody.Part
    ): ApiResp<String> 

    /**
     * Posts to the same upload/image path as uploadImage. The only difference is that the reply
     * payload is decoded as UploadImageResponse instead of a bare String, so each caller must pick
     * the method whose type matches the reply it expects.
     */
    @Multipart
    @POST("upload/image")
    suspend fun uploadRatingImage(
        @Part image: MultipartBody.Part
    ): ApiResp<UploadImageResponse>

    /**
     * Takes no parameters, so the result depends only on the server.
     */
    @GET("user/get_rotation_chart")
    suspend fun fetchRotationChart(): ApiResp<List<BannerItem>>

    @GET("zcwj/files")
    suspend fun fetchFileData(): ApiResp<List<FileItem>>

    @GET("xwgg/news")
    suspend fun getNewsData(): ApiResp<List<NewsItem>>



    /**
     * Sends two multipart parts. The caller builds the file part with its own name and headers,
     * and the id is sent as a form part named "id" whose content is the RequestBody bytes.
     */
    @Multipart
    @POST("user/upload_avatar")
    suspend fun uploadAvatar(
        @Part file: MultipartBody.Part,
        @Part("id") id: RequestBody
    ): ApiResp<AvatarDTO>


    @GET("zyk/questions")
    suspend fun getInterestQuestions(): ApiResp<List<InterestQuestion>>

    /**
     * Replies with ApiResp<Unit>, so only the wrapper is meaningful.
     */
    @POST("zyk/submit")
    suspend fun submitInterestAnswers(
        @Body req: SubmitRequest
    ): ApiResp<Unit>

    // 查询兴趣测评结果
    @GET("zyk/result")
    suspend fun getInterestResult(@Query("user_id") userId: Int): ApiResp<InterestResult>

    /**
     * A read done through POST with no body, as is also the case for the notice list below.
     */
    @POST("mobileapp/notices/latest")
    suspend fun getLatestNotice(): ApiResp<Notice>

    @POST("mobileapp/notices/list")
    suspend fun getNoticesList(): ApiResp<List<Notice>>

    /**
     * Retrofit puts schoolCode into the URL path and URL-encodes it by default, so a slash in the
     * code is escaped instead of adding a path segment.
     */
    @GET("yxk/get_schooldetail/{schoolCode}")
    suspend fun getSchoolDetail(
        @Path("schoolCode") schoolCode: String
    ): ApiResp<SchoolDetailResponse>

    // 学校相关接口
    @POST("yxk/get_school_basic_info")
    suspend fun getSchoolBasicInfo(@Body req: GetSchoolBasicInfoReq): ApiResp<SchoolDetailResponse>

    // 获取学校列表（全部）
    @POST("yxk/schools")
    suspend fun getSchools(@Body req: GetSchoolsReq = GetSchoolsReq()): ApiResp<List<SchoolListResponse>>

    // 获取地区列表
    @POST("yxk/regions")
    suspend fun getRegions(): ApiResp<List<String>>

    // 按地区获取学校列表
    @POST("yxk/schools/by_region")
    suspend fun getSchoolsByRegion(@Body req: GetSchoolsByRegionReq): ApiResp<List<SchoolListResponse>>

    /**
     * The reply is a list of Department objects, decoded as the name says with majors included
     * under each one.
     */
    @POST("yxk/getDepartmentsWithMajors")
    suspend fun getDepartmentsWithMajors(@Body req: GetDepartmentsWithMajorsReq): ApiResp<List<Department>>

    /**
     * Takes the order number as the outTradeNo query parameter; the WeChat status call below
     * returns the same VipPayStatusResp type from a different path.
     */
    @GET("pay/vip/status")
    suspend fun queryVipPayStatus(@Query("outTradeNo") outTradeNo: String): ApiResp<VipPayStatusResp>

    /**
     * Kotlin fills in the defaults before the Retrofit proxy sees the call, and Retrofit leaves a
     * null status out of the query string. For example, getMyVipOrders(42) sends
     * userId=42&page=1&pageSize=10 with no status parameter.
     */
    @GET("pay/vip/orders")
    suspend fun getMyVipOrders(
        @Query("userId") userId: Long,
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): ApiResp<VipOrderListResp>

    /**
     * Both userId and outTradeNo are required query values; neither has a default.
     */
    @GET("pay/vip/order/detail")
    suspend fun getVipOrderDetail(
        @Query("userId") userId: Long,
        @Query("outTradeNo") outTradeNo: String
    ): ApiResp<VipOrderDetailResp>

    /**
     * Creates an Alipay app payment from a VipCreateAlipayReq and returns the data needed to start
     * it as AlipayCreatePayResp.
     */
    @POST("pay/vip/create/alipay-app")
    suspend fun createAlipayAppPay(
        @Body req: VipCreateAlipayReq
    ): ApiResp<AlipayCreatePayResp>

    @GET("pay/wx/app/vip/status")
    suspend fun queryWechatPayStatus(@Query("outTradeNo") outTradeNo: String): ApiResp<VipPayStatusResp>

    /**
     * WeChat counterpart of createAlipayAppPay, with its own request and response types.
     */
    @POST("pay/wx/app/vip/create")
    suspend fun createWechatAppPay(
        @Body req: VipCreateWechatAppReq
    ): ApiResp<WechatCreatePayResp>

    // 社区相关接口
    @POST("yxk/create")
    suspend fun createPost(@Body body: CreatePostReq): ApiResp<CreatePostResponse>

    /**
     * The listing criteria go in the GetPostsReq body; the reply is one GetPostsResponse, not a
     * bare list.
     */
    @POST("yxk/list")
    suspend fun getPosts(@Body body: GetPostsReq): ApiResp<GetPostsResponse>

    /**
     * Post images are registered through a separate call from createPost, each with its own
     * request type.
     */
    @POST("yxk/image/create")
    suspend fun createPostImage(@Body body: CreatePostImageReq): ApiResp<Void>

    @POST("yxk/like")
    suspend fun likePost(@Body body: LikePostReq): ApiResp<Void>

    @POST("yxk/deletePost")
    suspend fun deletePost(@Body body: DeletePostReq): ApiResp<Void>

    /**
     * The post is identified inside the GetPostDetailReq body, unlike the comment lookups below,
     * which use path segments.
     */
    @POST("yxk/getPostDetail")
    suspend fun getPostDetail(@Body body: GetPostDetailReq): ApiResp<Post>
    
    // 评论相关接口
    @POST("yxk/comments/create")
    suspend fun createComment(@Body body: CommentCreateReq): ApiResp<Void>
    
    /**
     * Replies use their own request type and endpoint, separate from top-level comments.
     */
    @POST("yxk/comments/reply")
    suspend fun createReplyComment(@Body body: ReplyCreateReq): ApiResp<Void>
    
    /**
     * postId is an Int here and goes into the URL path, not the body.
     */
    @GET("yxk/comments/list/{postId}")
    suspend fun getComments(@Path("postId") postId: Int): ApiResp<List<Comment>>
    
    @GET("yxk/comments/replies/{commentId}")
    suspend fun getReplies(@Path("commentId") commentId: Int): ApiResp<List<ReplyComment>>

    /**
     * Takes a GetVrImagesReq body; getAllVrImages below takes no body and returns SchoolVrGroup
     * entries instead.
     */
    @POST("yxk/getVrImages")
    suspend fun getVrImages(@Body req: GetVrImagesReq): ApiResp<List<VrImage>>

    // 获取分数线接口
    @POST("fsx/score_categories")
    suspend fun getScoreCategories(): ApiResp<List<ScoreCategory>>

    /**
     * Takes no arguments, like getScoreCategories just above it.
     */
    @POST("fsx/score_batches")
    suspend fun getScoreBatches(): ApiResp<List<ScoreBatch>>

    /**
     * Returns a list of GroupScoreVO for the criteria in ScoreLineReq.
     */
    @POST("fsx/score_line")
    suspend fun getScoreLine(@Body body: ScoreLineReq): ApiResp<List<GroupScoreVO>>

    /**
     * Takes only a SchoolCodeReq and returns results per year as YearlyScoreVO.
     */
    @POST("fsx/score_line/all")
    suspend fun getAllScoreLines(@Body body: SchoolCodeReq): ApiResp<List<YearlyScoreVO>>

    /**
     * Returns a list of RankBatchMappingDTO for the given RankBatchMappingReq.
     */
    @POST("fsx/rank_batch_mapping")
    suspend fun getRankBatchMapping(@Body body: RankBatchMappingReq): ApiResp<List<RankBatchMappingDTO>>

    /**
     * The recommended schools come back as one flat list of RecommendedSchool.
     */
    @POST("fsx/recommend_grouped")
    suspend fun recommendGrouped(@Body body: RecommendGroupedReq): ApiResp<List<RecommendedSchool>>

    /**
     * Returns a list of RankResult entries for the given RankListReq.
     */
    @POST("fsx/rank")
    suspend fun getRankList(@Body body: RankListReq): ApiResp<List<RankResult>>

    @POST("yxk/getAllVrImages")
    suspend fun getAllVrImages(): ApiResp<List<SchoolVrGroup>>

    /**
     * A POST whose only input is the limit query value, which defaults to 20, so a plain call
     * sends ?limit=20 with an empty body.
     */
    @POST("yxk/posts/random")
    suspend fun getRandomPosts(
        @Query("limit") limit: Int = 20
    ): ApiResp<List<Post>>

    /**
     * Starts the marker calls. Reads return VrMarker lists, add, update and delete return Unit,
     * and clickMarker returns a String payload.
     */
    @POST("yxk/getMarkers")
    suspend fun getMarkers(@Body req: GetMarkersReq): ApiResp<List<VrMarker>>

    @POST("yxk/addMarker")
    suspend fun addMarker(@Body req: AddMarkerReq): ApiResp<Unit>

    @POST("yxk/clickMarker")
    suspend fun clickMarker(@Body req: ClickMarkerReq): ApiResp<String>

    @POST("yxk/updateMarker")
    suspend fun updateMarker(@Body req: UpdateMarkerReq): ApiResp<Unit>

    @POST("yxk/deleteMarker")
    suspend fun deleteMarker(@Body req: DeleteMarkerReq): ApiResp<Unit>

    /**
     * Takes no filters, unlike searchMajors, which is paged through PageResult.
     */
    @POST("zyk/get_majors")
    suspend fun getMajors(): ApiResp<List<MajorDTO>>
    
    @POST("zyk/search_majors")
    suspend fun searchMajors(
        @Body query: MajorQueryDTO
    ): ApiResp<PageResult<MajorListDTO>>
    
    /**
     * The major to look up is given by the MajorDetailQueryDTO body.
     */
    @POST("zyk/get_major_detail")
    suspend fun getMajorDetail(
        @Body query: MajorDetailQueryDTO
    ): ApiResp<MajorDetailDTO>
    
    /**
     * A call with no argument sends a default-constructed MajorFilterOptionsQueryDTO as the body.
     */
    @POST("zyk/filter_options")
    suspend fun getMajorFilterOptions(
        @Body query: MajorFilterOptionsQueryDTO = MajorFilterOptionsQueryDTO()
    ): ApiResp<MajorFilterOptionsDTO>

    // 兴趣评测相关接口
    @POST("zyk/finish")
    suspend fun finishInterestEvaluation(
        @Body req: FinishInterestEvaluationReq
    ): ApiResp<Unit>

    // 学校相关API
    @POST("yxk/rating/list")
    suspend fun getSchoolRatingList(@Body req: GetSchoolRatingListReq): ApiResp<List<SchoolRatingDTO>>

    /**
     * Returns one aggregated RatingSummary, while the list call above returns the individual
     * SchoolRatingDTO entries.
     */
    @POST("yxk/rating/summary")
    suspend fun getSchoolRatingSummary(@Body req: GetSchoolRatingSummaryReq): ApiResp<RatingSummary>

    /**
     * The payload is a Boolean that answers the check in CheckSchoolRatedReq.
     */
    @POST("yxk/rating/check")
    suspend fun checkSchoolRated(@Body req: CheckSchoolRatedReq): ApiResp<Boolean>

    /**
     * The created rating's reply payload is a String.
     */
    @POST("yxk/rating/create")
    suspend fun createSchoolRating(@Body req: CreateSchoolRatingReq): ApiResp<String>

    /**
     * Like getSchoolDetail, it puts schoolCode in the path with URL encoding.
     */
    @GET("yxk/get_school_video/{schoolCode}")
    suspend fun getSchoolVideo(
        @Path("schoolCode") schoolCode: String
    ): ApiResp<SchoolVideoResponse>

    /**
     * Returns a list of SchoolSwiperResponse for one school code.
     */
    @GET("yxk/get_school_swiper_dt/{schoolCode}")
    suspend fun getSchoolSwiper(
        @Path("schoolCode") schoolCode: String
    ): ApiResp<List<SchoolSwiperResponse>>

    /**
     * The QQ and WeChat list calls take the same GetSchoolContactsReq type, so one request object
     * can be used for both.
     */
    @POST("yxk/qq/list")
    suspend fun getSchoolQQList(@Body req: GetSchoolContactsReq): ApiResp<List<SchoolQQ>>

    /**
     * Same request as getSchoolQQList, but the payload is decoded as SchoolWechat entries.
     */
    @POST("yxk/wechat/list")
    suspend fun getSchoolWechatList(@Body req: GetSchoolContactsReq): ApiResp<List<SchoolWechat>>

    // 个人中心相关接口
    @GET("user/get_profile/{id}")
    suspend fun getUserProfile(@Path("id") id: Long): ApiResp<UserProfileResponse>


    // 版本管理相关接口
    @POST("mobileapp/v2/versions/list")
    suspend fun getVersionListV2(): ApiResp<List<UpdateResponse>>


    /**
     * Returns one UpdateResponse, while getVersionListV2 returns all of them as a list.
     */
    @POST("mobileapp/v2/versions/latest")
    suspend fun getLatestVersionV2(): ApiResp<UpdateResponse>

    // 录取查询相关接口
    @POST("yxk/entries")
    suspend fun getQueryEntries(@Body body: QueryEntriesReq): ApiResp<List<QueryEntry>>
    
    /**
     * Takes no body and returns ProvinceEntry items, separately from getQueryEntries.
     */
    @POST("yxk/provinces")
    suspend fun getProvinces(): ApiResp<List<ProvinceEntry>>



    // 招生计划相关接口
    @POST("zsjh/enrollment-plans/list")
    suspend fun getEnrollmentPlans(): ApiResp<List<EnrollmentPlan>>
    /**
     * Unlike getEnrollmentPlans, it takes a request body and returns EnrollmentPlanFile items
     * instead of EnrollmentPlan.
     */
    @POST("zsjh/enrollment-plans/getEnrollmentPlans")
    suspend fun getEnrollmentPlansDetail(
        @Body req: GetEnrollmentPlansDetailReq
    ): ApiResp<List<EnrollmentPlanFile>>
}
