package com.welrivo.xxp.network.yxk.req

/**
 * 学校评价创建请求
 * @property schoolId 学校ID，关联所属学校
 * @property userId 评价用户ID
 * @property teachingRating 教学评分(1-5)
 * @property accommodationRating 住宿评分(1-5)
 * @property diningRating 伙食评分(1-5)
 * @property environmentRating 环境评分(1-5)
 * @property genderRatioRating 男女比例评分(1-5)
 * @property ipAddress 用户IP地址，nullable
 * @property deviceModel 设备型号，nullable
 * @property images 评价自带的图片列表（OSS URL），nullable
 */
data class CreateSchoolRatingReq(
    val schoolId: Int,
    val userId: Int,
    val teachingRating: Int,
    val accommodationRating: Int,
    val diningRating: Int,
    val environmentRating: Int,
    val genderRatioRating: Int,
    val ipAddress: String? = null,
    val deviceModel: String? = null,
    val images: List<String>? = null,
)
