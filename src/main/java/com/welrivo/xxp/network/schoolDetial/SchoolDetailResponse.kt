/*
 * Holds one school's detail record as read-only values: ids, text fields, and lists of phone,
 * address, QQ and WeChat entries, with equality and copy generated from all constructor
 * properties.
 */
package com.welrivo.xxp.network.schoolDetial

/**
 * Every property must be given and is non-null, except the QQ and WeChat lists, which default to
 * an empty list when left out but may still be passed null, so readers must handle null.
 */
data class SchoolDetailResponse(

    val id: Int,
    val schoolId: Int,
    val schoolCode: String,
    val schoolAvatar: String,
    val schoolName: String,
    val schoolCreateBy: String,
    val schoolType: String,
    val schoolNature: String,
    val schoolCscore: String,
    val schoolShutter: String,
    val schoolShutterNote: String,
    val schoolNote: String,
    val schoolTelList: List<SchoolTel>,
    val schoolAddrList: List<SchoolAddr>,
    val schoolHome: String,
    val schoolEnrolle: String,
    val schoolTraffic: String,
    val schoolQuarters: String,
    val schoolFood: String,
    val schoolNear: String,
    val schoolProportion: String,
    val schoolDoing: String,
    val schoolStudentFrom: String,
    val schoolScorelines: String,
    val schoolStudentNum: String,
    val schoolStudentPerson: String,
    val school720yun: String,
    val schoolVideo: String,
    val schoolPicwall: String,
    val schoolSecondSchools: String,
    val schoolMap: String,
    val schoolFaq: String,
    val schoolHotMajors: String,
    val howToGo: String,
    val schoolQuarterPic: String,
    val schoolQQList: List<SchoolQQ>? = emptyList(),
    val schoolWechatList: List<SchoolWechat>? = emptyList()
)
