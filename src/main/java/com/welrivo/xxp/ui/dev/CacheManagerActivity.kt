/*
 * Lists the app's MyAppPrefs shared preferences on a developer screen where they can be inspected,
 * copied and deleted. The activity only hosts CacheManagerScreen. That screen reads the preference
 * map into PrefItem rows, filtered by a search query and by a switch between a fixed list of key
 * names and every stored key. A row's menu button opens a detail dialog showing the value,
 * pretty-printed when it parses as JSON, with copy and delete actions. Delete and clear-all each
 * pass through their own confirmation dialog, and every edit writes the preferences and then
 * rebuilds the list from them.
 */
package com.welrivo.xxp.ui.dev

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

class CacheManagerActivity : ComponentActivity() {
    companion object {
        /**
         * Entry point for other activities; it starts an explicit intent with no extras, so the
         * screen needs nothing passed in.
         */
        fun open(from: Activity) {
            from.startActivity(Intent(from, CacheManagerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // The activity itself is passed down so the back button at the end of the list can
                // finish it.
                CacheManagerScreen(this)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CacheManagerScreen(activity: Activity) {
    val context = LocalContext.current
    // Opened once and kept across recompositions; every read and edit on this screen goes through
    // this one handle.
    val sp = remember {context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE) }

    // Ordered key list for the fixed view. Rows appear in this order, and a key listed here gets a
    // row even when it is absent from the file.
    val importantKeys = remember {
        listOf("token","user_info", "vip", "vip_type", "vip_expiration_time","vip_key","id","comment_draft")
    }

    // Holds the rows currently shown; in the shown code only loadItems assigns it, so the list
    // changes only when loadItems runs.
    val items = remember { mutableStateOf<List<PrefItem>>(emptyList()) }

    // The screen starts in the fixed-key view; the filter chip toggles it.
    var onlyImportant by remember { mutableStateOf(true) }

    var query by remember { mutableStateOf("") }

    // Rebuilds the row list from the current preference map, view mode and query. The effect below
    // calls it whenever the mode or query changes, and each edit calls it after writing.
    fun loadItems() {
        // With an empty map the full view has no rows and the fixed view shows only placeholder
        // rows.
        val all = sp.all ?: emptyMap<String, Any>()

        // In "key only" mode the fixed key list is shown, including keys that are not set
        val keys = if (onlyImportant) {
            importantKeys
        } else {
            // Sorted so the full view has a stable alphabetical order, which the map itself does
            // not provide.
            all.keys.sorted()
        }

        // Each key becomes one PrefItem whose type label comes from the runtime class of the
        // stored value and whose value is converted to text.
        val list = keys.map { k ->
            if (!all.containsKey(k) && onlyImportant) {
                // A missing key is shown only in the fixed view, with a dash as its type and a
                // placeholder value; in the full view every key comes from the map, so it is
                // always present.
                PrefItem(k, "—", "（未设置）")
            } else {
                val v = all[k]
                // A value that matches none of the listed classes, for example a string set stored
                // with putStringSet, falls to the Unknown branch and shows its toString() form,
                // such as [a, b].
                when (v) {
                    // Reached when the key is present but maps to null; the row then shows the
                    // literal text null.
                    null -> PrefItem(k, "—", "null")
                    is String -> PrefItem(k, "String", v)
                    is Long -> PrefItem(k, "Long", v.toString())
                    is Int -> PrefItem(k, "Int", v.toString())
                    is Boolean -> PrefItem(k, "Boolean", v.toString())
                    is Float -> PrefItem(k, "Float", v.toString())
                    else -> PrefItem(k, "Unknown", v.toString())
                }
            }
        }
            .filter {
                // A blank query keeps every row. Otherwise a row stays if its key or value text
                // contains the query, ignoring case, so typing VIP in the fixed view keeps vip,
                // vip_type, vip_expiration_time and vip_key. The placeholder text of unset keys is
                // matched as well.
                query.isBlank() ||
                        it.key.contains(query, ignoreCase = true) ||
                        it.value.contains(query, ignoreCase = true)
            }

        // Assigning a new list to the state is what makes the LazyColumn recompose with the new
        // rows.
        items.value = list
    }

    fun toast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    // The key becomes the clip label and the value is copied as plain text; a toast then names the
    // key.
    fun copyToClipboard(key: String, value: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(key, value))
        toast(context,"已复制到剪贴板：$key")
    }

    // apply() updates the in-memory preferences at once and writes to disk in the background, so
    // the loadItems call that follows already sees the key gone. In the fixed view a removed key
    // reappears as an unset placeholder row.
    fun removeKey(key: String) {
        sp.edit().remove(key).apply()
        toast(context,"已删除：$key")
        loadItems()
    }

    // Removes every key in the file, not only those in the fixed list. Afterwards the full view is
    // empty and the fixed view shows only placeholders.
    fun clearAll() {
        sp.edit().clear().apply()
        toast(context,"已清空 MyAppPrefs")
        loadItems()
    }


    // selected stays set after the detail dialog closes, because the delete confirmation reads the
    // same item.
    val showDetail = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<PrefItem?>(null) }

    val showConfirmDelete = remember { mutableStateOf(false) }

    val showClearAll = remember { mutableStateOf(false) }

    // Runs on first composition and again each time the mode or the query changes. Changes made
    // while the screen is open are not picked up until one of these changes or an edit here
    // reloads the list.
    LaunchedEffect(onlyImportant, query) { loadItems() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCacheManagerActivity.title,
                actions = {

                    TextButton(onClick = { showClearAll.value = true }, content = ComposableSingletonsCacheManagerActivity.clearAllButton)
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each keystroke updates query, which restarts the effect above and refilters the
                // list.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = ComposableSingletonsCacheManagerActivity.searchLabel,
                    modifier = Modifier.weight(1f),
                    singleLine = true
                )
                Spacer(Modifier.width(12.dp))
                // Flips between the fixed-key view and the sorted full view; the label shows the
                // current mode.
                FilterChip(
                    selected = onlyImportant,
                    onClick = { onlyImportant = !onlyImportant },
                    label = { Text(if (onlyImportant) "仅关键" else "全部") }
                )

            }

            Spacer(Modifier.height(12.dp))

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // One card per row. The key is cut to one line and the value to three, so the full
                // value is read in the detail dialog.
                items(items.value) { item ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        text = item.key,
                                        style = MaterialTheme.typography.titleSmall,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        text = "${item.type}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant

                                    )
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        text = item.value,
                                        style = MaterialTheme.typography.bodySmall,
                                        maxLines = 3,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                                Spacer(Modifier.width(8.dp))

                                Column(horizontalAlignment = Alignment.End) {
                                    // Records which row was tapped and opens the detail dialog for
                                    // it.
                                    IconButton(onClick = {
                                        selected.value = item
                                        showDetail.value = true
                                    }) {
                                        Icon(Icons.Filled.MoreVert, contentDescription = "详情")
                                    }
                                }
                            }
                        }
                    }
                }

                // Added as the last list item, so the back button scrolls with the rows and
                // appears only at the end of the list.
                item {
                    Spacer(Modifier.height(8.dp))
                    // Finishes this activity, returning to the screen beneath it.
                    Button(
                        onClick = { activity.finish() },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF)),
                        content = ComposableSingletonsCacheManagerActivity.backToDeveloperToolsButton
                    )
                }
            }
        }
    }

    // Shown only while both conditions hold; the null check guards the !! on the next line.
    if (showDetail.value && selected.value != null) {
        val item = selected.value!!
        // Recomputed only when the value text changes, so the JSON is not parsed again on every
        // recomposition of the dialog.
        val pretty = remember(item.value) { prettyJsonIfPossible(item.value) }
        AlertDialog(
            onDismissRequest = { showDetail.value = false },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Copies the stored text unchanged. The next button copies the formatted text
                    // with the key plus a _pretty suffix as the clip label; for values that are
                    // not JSON, both buttons copy the same text.
                    TextButton(onClick = { copyToClipboard(item.key, item.value) }, content = ComposableSingletonsCacheManagerActivity.copyButton)
                    TextButton(onClick = { copyToClipboard(item.key + "_pretty", pretty) }, content = ComposableSingletonsCacheManagerActivity.copyPrettyButton)
                    // Delete only swaps this dialog for the confirmation and removes nothing yet;
                    // selected is left set for the confirmation to use.
                    TextButton(
                        onClick = {
                            showDetail.value = false
                            showConfirmDelete.value = true
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD32F2F)),
                        content = ComposableSingletonsCacheManagerActivity.deleteButton
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showDetail.value = false }, content = ComposableSingletonsCacheManagerActivity.closeButton)
            },
            title = { Text("Key：${item.key}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("类型：${item.type}", color = Color.Gray)
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        tonalElevation = 1.dp
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(
                                text = pretty,
                                fontFamily = FontFamily.Monospace,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        )
    }

    // Deletion happens only from this dialog's confirm button, which closes the dialog before
    // removeKey writes and reloads.
    if (showConfirmDelete.value && selected.value != null) {
        val item = selected.value!!
        AlertDialog(
            onDismissRequest = { showConfirmDelete.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirmDelete.value = false
                        removeKey(item.key)
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD32F2F)),
                    content = ComposableSingletonsCacheManagerActivity.confirmDeleteButton
                )
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDelete.value = false }, content = ComposableSingletonsCacheManagerActivity.cancelDeleteButton)
            },
            title = ComposableSingletonsCacheManagerActivity.confirmDeleteTitle,
            text = {
                Text("将删除 key：${item.key}")
            }
        )
    }

    // Clear-all is confirmed here before clearAll empties the whole file.
    if (showClearAll.value) {
        AlertDialog(
            onDismissRequest = { showClearAll.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearAll.value = false
                        clearAll()
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD32F2F)),
                    content = ComposableSingletonsCacheManagerActivity.confirmClearAllButton
                )
            },
            dismissButton = {
                TextButton(onClick = { showClearAll.value = false }, content = ComposableSingletonsCacheManagerActivity.cancelClearAllButton)
            },
            title = ComposableSingletonsCacheManagerActivity.confirmClearAllTitle,
            text = ComposableSingletonsCacheManagerActivity.clearAllWarning
        )
    }
}

/**
 * Parses the text as JSON and writes it back out with Gson's pretty printing, so {"a":1} comes
 * back on three lines with a two-space indent. Any exception during parsing or printing returns
 * the input unchanged.
 */
private fun prettyJsonIfPossible(raw: String): String {
    return try {
        val element = JsonParser.parseString(raw)
        val gson = GsonBuilder().setPrettyPrinting().create()
        gson.toJson(element)
    } catch (t: Throwable) {
        raw
    }
}
