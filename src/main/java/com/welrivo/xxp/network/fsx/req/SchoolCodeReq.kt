/*
 * Wraps a single school code string as one request value; no other data is carried.
 */
package com.welrivo.xxp.network.fsx.req

data class SchoolCodeReq(
    val schoolCode: String
)
