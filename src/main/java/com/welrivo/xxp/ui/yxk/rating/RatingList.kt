/*
 * Shows a school's rating summary followed by each individual rating. The summary card has the
 * rating count, five averages to one decimal place, a note if the user has already rated, and any
 * error. Each rating card has the author, time, five scores and images. Data come from the view
 * model's summary, ratings, hasRated and error flows. Loading is triggered by a LaunchedEffect
 * keyed on the school and the current back stack entry.
 */
package com.welrivo.xxp.ui.yxk.rating

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import coil.compose.AsyncImage
import com.welrivo.xxp.viewmodel.yxk.rating.RatingListViewModel

/** 点评区：五项平均分汇总 + 点评列表。 */
@Composable
fun RatingList(
    schoolId: Int,
    navController: NavController,
    viewModel: RatingListViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val summary by viewModel.summary.collectAsState()
    val ratings by viewModel.ratings.collectAsState()
    val hasRated by viewModel.hasRated.collectAsState()
    val error by viewModel.error.collectAsState()
    // A missing "id" preference gives -1; the stored Long is narrowed to Int before it is passed
    // to load.
    val userId = remember { context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1).toInt() }
    // navController's back stack changes when the rating editor closes, so the list reloads after a new rating.
    val entry by navController.currentBackStackEntryAsState()
    // A schoolId of 0 skips loading. A change to either key relaunches the effect, so returning to
    // this destination calls load again.
    LaunchedEffect(schoolId, entry) { if (schoolId != 0) viewModel.load(schoolId, userId) }

    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                Column(Modifier.padding(16.dp)) {
                    // Until a summary arrives, the count shows 0 and the averages line is omitted.
                    Text("综合评分（${summary?.count ?: 0} 条点评）", style = MaterialTheme.typography.titleSmall)
                    // %.1f rounds half up, so an average of 4.25 shows as 4.3. Kotlin's format
                    // uses the default locale, so the decimal separator can be a comma on some
                    // devices.
                    summary?.let { s ->
                        Text(
                            "教学 %.1f · 住宿 %.1f · 伙食 %.1f · 环境 %.1f · 男女比例 %.1f".format(
                                s.avgTeaching, s.avgAccommodation, s.avgDining, s.avgEnvironment, s.avgGenderRatio
                            ),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // hasRated only adds this note; nothing else on this screen changes because of
                    // it.
                    if (hasRated) Text("你已点评过该校", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        // Shown whenever the ratings list is empty, including before the first load returns.
        if (ratings.isEmpty()) item { Text("暂无点评", color = Color.Gray, modifier = Modifier.padding(16.dp)) }
        // Keys must be unique, so a repeated ratingId would make the lazy list throw.
        items(ratings, key = { it.ratingId }) { r ->
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                Column(Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AsyncImage(r.avatar, null, Modifier.size(32.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                        Text(r.userName, Modifier.padding(start = 8.dp).weight(1f), style = MaterialTheme.typography.bodyMedium)
                        // createdAt is shown exactly as received, with no time formatting.
                        Text(r.createdAt, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(
                        "教学 ${r.teachingRating} · 住宿 ${r.accommodationRating} · 伙食 ${r.diningRating} · 环境 ${r.environmentRating} · 男女比例 ${r.genderRatioRating}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Rating images are display-only thumbnails; unlike the post screen, tapping
                    // them opens nothing.
                    if (r.images.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(r.images) { AsyncImage(it, null, Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop) }
                    }
                }
            }
        }
    }
}
