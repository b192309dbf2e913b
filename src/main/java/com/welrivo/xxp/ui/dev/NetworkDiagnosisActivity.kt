/*
 * Checks each target once a second by timing a TCP connect, and shows the latest result per target
 * as text and the last ten latencies as a line chart. NetworkDiagnosisScreen runs an endless loop
 * that launches one background ping per target. Each ping writes its text result into results and
 * a parsed millisecond number into latencyHistory, and the status rows and LatencyLineChart read
 * both maps. pingHost returns either a millisecond string or a fixed failure text, and the screen
 * tells the two apart by whether the text contains ms.
 */
package com.welrivo.xxp.ui.dev

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NetworkDiagnosisActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { NetworkDiagnosisScreen(this) } }
    }
}

/**
 * ping检测目标页
 */
@Composable
fun NetworkDiagnosisScreen(
    activity: Activity
) {
    // 系统属性 xxp.diag_targets（逗号分隔的 host[:port]）可把检测目标指向别处（如本机）
    val targets = System.getProperty("xxp.diag_targets")?.split(",")
        ?: listOf("diag-host.example", "app.diag-host.example", "baidu.com")
    // Keyed by the full target string, port included; a missing entry means no ping has finished
    // yet for that target.
    val results = remember { mutableStateMapOf<String, String>() }
    // Each target starts with ten zeros, so the chart has ten points from the first frame and each
    // list matches the chart's fixed point count.
    val latencyHistory = remember {
        mutableStateMapOf<String, MutableList<Int>>().apply {
            targets.forEach { put(it, MutableList(10) { 0 }) }
        }
    }
    // Pings launched in this scope belong to the screen's composition and are cancelled when it
    // leaves.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the loop starts once and runs until the screen leaves composition. Each
    // round launches the pings without waiting for them and then sleeps one second. A ping can
    // take up to its two-second timeout, so rounds can overlap and several pings per target may be
    // in flight.
    LaunchedEffect(Unit) {
        while (true) {
            targets.forEach { host ->
                scope.launch(Dispatchers.IO) {
                    // Splits a target at its first colon: host:443 pings port 443, and a target
                    // without a colon uses port 80. Entries are not trimmed, so a space after a
                    // comma stays part of the host name.
                    val result = pingHost(host.substringBefore(':'), host.substringAfter(':', "80").toInt())
                    results[host] = result

                    // Removing the ms suffix turns 37ms into 37. The failure text does not parse
                    // and is recorded as 0, which plots at the same height as a zero-millisecond
                    // reply.
                    val latency = result.replace("ms", "").toIntOrNull() ?: 0
                    latencyHistory[host]?.let {
                        // Drops the oldest value before appending, so each history stays at ten
                        // entries, oldest first.
                        if (it.size >= 10) it.removeFirst()
                        it.add(latency)
                    }
                }
            }
            delay(1000)
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "网络诊断（实时折线图）",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = Color(0xFF448AFF)
            )

            Divider()

            // 文字版状态
            targets.forEach { host ->
                val result = results[host]
                // Gray before the first result, green for a timing and red for the failure text.
                val color = when {
                    result == null -> Color.Gray
                    result.contains("ms") -> Color(0xFF4CAF50)
                    else -> Color(0xFFF44336)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(host, style = MaterialTheme.typography.bodyLarge)
                    Text(result ?: "检测中...", color = color)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            Divider()

            // 折线图区域
            Text("延迟趋势图（最近10次）", style = MaterialTheme.typography.bodyMedium)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .padding(vertical = 8.dp)
            ) {
                LatencyLineChart(latencyHistory)
            }

            Spacer(modifier = Modifier.weight(1f))

            // Finishes this activity and returns to the screen beneath it.
            Button(
                onClick = { activity.finish() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
            ) {
                Text("下一步")
            }
        }
    }
}

/**
 * Plots every series on one scale where 0 is the bottom edge and maxVisibleLatency is the top.
 * Values are clamped into that range, so with the default 300, a 450 ms reading is drawn at the
 * top and 150 ms at mid-height. Colours follow the map's key order, and a fourth or later series
 * falls back to gray.
 */
@Composable
fun LatencyLineChart(
    dataMap: Map<String, List<Int>>,
    maxVisibleLatency: Float = 300f
) {
    val colors = listOf(
        Color(0xFF448AFF),  // 蓝
        Color(0xFF4CAF50),  // 绿
        Color(0xFFF44336)   // 红
    )

    val hostNames = dataMap.keys.toList()

    Canvas(modifier = Modifier.fillMaxSize()) {
        val width = size.width
        val height = size.height

        val numPoints = 10
        // Ten points are spread across the full width, so on a 900 px canvas they sit at x = 0,
        // 100, …, 900; a longer history would run past the right edge.
        val xStep = width / (numPoints - 1)

        // 绘制背景网格（每100ms一条横线）
        val gridCount = 3
        // Draws four lines at 0, one third, two thirds and the full height; on the default 300 ms
        // scale they mark 300, 200, 100 and 0 ms.
        repeat(gridCount + 1) { i ->
            val y = height / gridCount * i
            drawLine(
                color = Color.LightGray.copy(alpha = 0.5f),
                start = Offset(0f, y),
                end = Offset(width, y),
                strokeWidth = 1f
            )
        }

        // 绘制每条折线
        hostNames.forEachIndexed { index, host ->
            val data = dataMap[host] ?: return@forEachIndexed
            val path = Path()
            val color = colors.getOrElse(index) { Color.Gray }

            data.forEachIndexed { i, value ->
                val clamped = value.coerceIn(0, maxVisibleLatency.toInt())
                val x = i * xStep
                // Canvas y grows downward, so the scaled value is subtracted from the height: on a
                // 300 px tall canvas, 100 ms gives 300 - 100/300*300 = 200.
                val y = height - (clamped / maxVisibleLatency) * height

                // The first point starts the path and each later point extends it, giving one
                // connected line per host.
                if (i == 0) path.moveTo(x, y)
                else path.lineTo(x, y)
            }

            drawPath(path, color = color, style = Stroke(width = 3f))

            // 画圆点标注每次值
            data.forEachIndexed { i, value ->
                val clamped = value.coerceIn(0, maxVisibleLatency.toInt())
                val x = i * xStep
                val y = height - (clamped / maxVisibleLatency) * height
                drawCircle(color = color, radius = 4f, center = Offset(x, y))
            }
        }

        // 底部标签（仅演示）
        val markColor = Color.Gray.copy(alpha = 0.3f)
        // At 0.67 of the height this faint line lies almost on the two-thirds grid line, about 100
        // ms on the default scale.
        drawLine(
            color = markColor,
            start = Offset(0f, height - 0.33f * height),
            end = Offset(width, height - 0.33f * height),
            strokeWidth = 1f
        )
    }
}

/**
 * Times a TCP connect rather than an ICMP ping. The clock starts before InetSocketAddress resolves
 * the hostname, so the lookup counts toward the result, and the socket is closed right after
 * connecting. Any exception, from lookup, refusal or the timeout, yields the fixed failure text.
 * The call blocks for up to the lookup time plus timeoutMs, so the screen calls it on
 * Dispatchers.IO.
 */
fun pingHost(host: String, port: Int = 80, timeoutMs: Int = 2000): String {
    val start = System.currentTimeMillis()
    return try {
        Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) }
        "${System.currentTimeMillis() - start}ms"
    } catch (e: Exception) {
        "超时"
    }
}
