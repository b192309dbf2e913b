/*
 * Qualifier annotation, kept in bytecode, that tells apart injected bindings of one type.
 */
package com.welrivo.xxp.network.base

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BaseUrl
