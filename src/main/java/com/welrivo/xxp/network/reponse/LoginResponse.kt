package com.welrivo.xxp.network.reponse

/**
 * Only openid, the vip fields, email and oneClickUser are nullable; a null oneClickUser is not the
 * same as false, so callers must choose how to treat it.
 */
data class LoginResponse(
    val token: String,//令牌
    val id: Long,//用户id
    val key: String,//用户访问密钥
    val accessToken: String,//用户token
    val refreshToken: String,//用户刷新token
    val avatar: String,//头像
    val name: String,//用户名
    val registerTime: String,//注册时间
    val lastLoginTime: String,//最后一次登录时间
    val lastLoginIp: String,//最后一次登录IP
    val note: String,//备注
    val year: String,//年份
    val sex: String,//性别
    val region: String,//区域
    val userType: String,//用户类型
    val openid: String?,//OPENID
    val enable: String,//账号启用状态
    val vip: String?,//Vip
    val vipType: String?,//会员类型
    val vipExpirationTime: String?,//Vip到期时间
    val vipKey: String?,//vip密钥
    val message: String,//返回消息
    val email: String?,//email
    val oneClickUser: Boolean?//是否一键登录用户
)
