/*
 * Wraps a single non-null majorId as the query for one major's detail.
 */
package com.welrivo.xxp.network.zyk

data class MajorDetailQueryDTO(
    val majorId: Int
)
