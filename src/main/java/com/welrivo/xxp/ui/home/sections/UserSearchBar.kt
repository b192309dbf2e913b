/*
 * Builds the home screen's top bar from two tap targets that only report clicks to the caller: a
 * pill-shaped row that looks like a search field but takes no typing, and a round avatar. The
 * avatar's image depends on the nullable login response and falls back to a bundled drawable.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welrivo.xxp.R
import com.welrivo.xxp.network.reponse.LoginResponse

/**
 * Home top row: a search field that only opens the school search, and the account button
 * (the user's avatar when logged in, the default avatar otherwise).
 */
@Composable
fun UserSearchBar(
    userInfo: LoginResponse?,
    onSearchClick: () -> Unit,
    onAccountCenterClicked: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the pill all width left after the 40.dp avatar and 12.dp spacer; clip
        // comes before background and clickable, so both the fill and the ripple follow the 20.dp
        // corners, which at 40.dp height make fully round ends.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFFF2F3F5))
                .clickable { onSearchClick() }
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Search, contentDescription = null, tint = Color.Gray)
            Spacer(Modifier.width(8.dp))
            Text(text = "搜索校名或院校代码", color = Color.Gray)
        }
        Spacer(Modifier.width(12.dp))
        // The model falls back to the default drawable when the user is null, has no avatar or has
        // a blank one; placeholder and error use the same drawable, so the button looks the same
        // while loading and after a failed load.
        AsyncImage(
            model = userInfo?.avatar?.takeIf { it.isNotBlank() } ?: R.drawable.default_avatar,
            contentDescription = "账户中心",
            placeholder = painterResource(R.drawable.default_avatar),
            error = painterResource(R.drawable.default_avatar),
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .clickable { onAccountCenterClicked() }
        )
    }
}
