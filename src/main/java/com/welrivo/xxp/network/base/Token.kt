package com.welrivo.xxp.network.base

import javax.inject.Qualifier

/**
 * 依赖注入限定符。
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class Token
