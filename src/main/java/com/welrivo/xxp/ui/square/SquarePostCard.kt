/*
 * Wraps the shared PostCard for the square feed, passing the current user's id and adding a line
 * that names the post's school circle.
 */
package com.welrivo.xxp.ui.square

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import android.content.Context
import com.welrivo.xxp.network.post.Post
import com.welrivo.xxp.ui.yxk.post.PostCard

/** 广场帖子卡片：注明来自哪个学校的圈子，点击进入详情。 */
@Composable
fun SquarePostCard(
    post: Post,
    navController: NavController,
    onCardClick: () -> Unit,
    onImagePreview: (List<String>, Int) -> Unit,
    onDeleteClick: (Int) -> Unit,
) {
    val context = LocalContext.current
    // remember reads preferences once rather than on every recomposition; a missing id yields -1,
    // and the stored long is narrowed with toInt.
    val userId = remember { context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1).toInt() }
    PostCard(post, userId, onCardClick, onImagePreview, null, onDeleteClick) {
        Text("来自 ${post.schoolName}圈子", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
    }
}
