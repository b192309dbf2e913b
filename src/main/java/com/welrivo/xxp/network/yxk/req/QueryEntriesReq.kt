/*
 * Query request whose ID and name both default to null, so either may be omitted.
 */
package com.welrivo.xxp.network.yxk.req

data class QueryEntriesReq(
    /** 条目 ID，可为空。 */
    val id: Int? = null,
    /** 条目名称，可为空。 */
    val name: String? = null
)
