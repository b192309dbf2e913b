/*
 * Carries one notice: its text, type, status, priority, optional start and end times, and popup
 * and pinning flags.
 */
package com.welrivo.xxp.network.update

import java.util.Date

/**
 * All dates, the image URL and the click URL may be null.
 */
data class Notice(
    val id: Long,
    val title: String,
    val content: String,
    val type: String,
    val status: Int,
    val priority: Int,
    val startTime: Date?,
    val endTime: Date?,
    val createdBy: Long,
    val createdAt: Date?,
    val updatedAt: Date?,
    val isPopup: Boolean,
    val isPinned: Boolean,
    val imageUrl: String?,
    val clickUrl: String?,
    val readCount: Int
)
