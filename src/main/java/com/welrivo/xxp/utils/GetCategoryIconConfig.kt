/*
 * Maps a category name to an icon and a theme tint by keyword substring match, and returns null
 * when no keyword appears, so the caller shows no icon. The branches are tested from top to bottom
 * and the first hit wins, so a name holding keywords from two groups gets the earlier group's
 * icon. The tints come from MaterialTheme, so the result depends on the active color scheme.
 */
package com.welrivo.xxp.utils

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Must run during composition because it reads MaterialTheme.colorScheme. The same name can give
 * different tint colors under a light scheme and a dark scheme.
 */
@Composable
fun getCategoryIconConfig(categoryName: String): CategoryIconConfig? {
    // Each test is a plain substring check, and an empty name matches nothing, so it returns null.
    // In a multi-keyword branch any single keyword is enough. For example, a name containing both
    // 历史 and 美术 reaches the 历史 branch first and gets MenuBook with the primary tint. The last
    // three groups share the outline tint, so only their icons tell them apart.
    return when {
        // 物理
        categoryName.contains("物理") -> CategoryIconConfig(
            icon = Icons.Filled.Science,
            tint = MaterialTheme.colorScheme.primary
        )
        // 历史
        categoryName.contains("历史") -> CategoryIconConfig(
            icon = Icons.Filled.MenuBook,
            tint = MaterialTheme.colorScheme.primary
        )
        // 美术、设计、书法、舞蹈
        categoryName.contains("美术") || categoryName.contains("设计") || 
        categoryName.contains("书法") || categoryName.contains("舞蹈") -> CategoryIconConfig(
            icon = Icons.Filled.Brush,
            tint = MaterialTheme.colorScheme.tertiary
        )
        // 音乐
        categoryName.contains("音乐") -> CategoryIconConfig(
            icon = Icons.Filled.LibraryMusic,
            tint = MaterialTheme.colorScheme.secondary
        )
        // 播音、主持、编导、表(
        categoryName.contains("播音") || categoryName.contains("主持") || 
        categoryName.contains("编导") || categoryName.contains("表(") -> CategoryIconConfig(
            icon = Icons.Filled.Movie,
            tint = MaterialTheme.colorScheme.secondaryContainer
        )
        // 体育
        categoryName.contains("体育") -> CategoryIconConfig(
            icon = Icons.Filled.SportsSoccer,
            tint = MaterialTheme.colorScheme.error
        )
        // 航空
        categoryName.contains("航空") -> CategoryIconConfig(
            icon = Icons.Filled.Flight,
            tint = MaterialTheme.colorScheme.outline
        )
        // 专项
        categoryName.contains("专项") -> CategoryIconConfig(
            icon = Icons.Filled.Flag,
            tint = MaterialTheme.colorScheme.outline
        )
        // 单招、对口
        categoryName.contains("单招") || categoryName.contains("对口") -> CategoryIconConfig(
            icon = Icons.Filled.HowToReg,
            tint = MaterialTheme.colorScheme.outline
        )
        // 默认不显示图标
        else -> null
    }
}
