package com.welrivo.xxp.network.base

/**
 * 业务码常量。
 */
object BizCodes {
    // 0 = 成功
    const val OK = 0

    // 100x  通用参数
    const val PARAM_INVALID = 1001001
    /**
     * Codes are seven digits: a four-digit group, then a subgroup digit and a two-digit sequence,
     * e.g. 1001103 is group 1001, subgroup 1, item 03.
     */
    const val PARAM_MISSING = 1001002

    // 1001x  账号 / 登录输入校验
    const val PARAM_PHONE_INVALID = 1001101       // 手机号格式 / 长度不合法
    const val PARAM_PASSWORD_INVALID = 1001102    // 密码规则不合法
    const val PARAM_SMS_CODE_INVALID = 1001103    // 验证码格式错误
    /**
     * Distinct from REGISTER_SMS_CODE_EXPIRED (1003103), so code that handles an expired code must
     * check both values.
     */
    const val PARAM_SMS_CODE_EXPIRED = 1001104    // 验证码已过期

    // 100xx  认证 / 授权
    const val UNAUTHORIZED = 1002001
    const val NOT_FOUND = 1002002
    const val AUTH_FAILED = 1002003
    const val ACCOUNT_DISABLED = 1002004  // 账号已停用

    // 1002x  Token
    const val TOKEN_MISSING = 1002101
    const val TOKEN_INVALID = 1002102
    const val TOKEN_EXPIRED = 1002103
    const val TOKEN_REVOKED = 1002104

    // 1003x  业务状态冲突
    const val CONFLICT = 1003001
    const val VIP_REQUIRED = 1003002

    // 1003x  预注册
    const val REGISTER_PHONE_EXISTS = 1003101     // 手机号已被注册
    const val REGISTER_SMS_CODE_WRONG = 1003102   // 验证码错误
    const val REGISTER_SMS_CODE_EXPIRED = 1003103 // 验证码过期
    const val REGISTER_TOO_FREQUENT = 1003104     // 操作过于频繁

    const val LOGOUT_FAILED = 1003201

    // 1002x  登录
    const val LOGIN_FAILED = 1002201          // 登录失败
    const val LOGIN_ONECLICK_FAILED = 1002202 // 一键登录失败
    const val LOGIN_CANCELLED = 1002203       // 用户取消登录

    // 1004x  三方
    const val SMS_SEND_FAILED = 1004101
    const val SMS_PROVIDER_LIMITED = 1004102
    const val SMS_PROVIDER_UNAVAILABLE = 1004103
    const val THIRD_PARTY_ERROR = 1004001

    // 9000000  内部错误
    const val INTERNAL_ERROR = 9000000
}
