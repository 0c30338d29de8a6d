/*
 * Shows whether the accessibility-based detector is running and linked to the mini program, and
 * offers shortcuts to open WeChat, open accessibility settings, toggle the status overlay, grant
 * notification permission and copy captured page text. Three local flags (service enabled,
 * notifications allowed, overlay enabled) are read once when first composed and read again on
 * every ON_RESUME, because the user changes them in other screens. Everything about the live
 * detection (connection, game state, last package, page text) is read straight from MpMonitor each
 * time the screen composes. The status card's label, colour and detail all come from the same
 * ordered checks, so they always agree.
 */
package com.norvaza.mjassist.ui.screens

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.norvaza.mjassist.monitor.MpAccessibilityService
import com.norvaza.mjassist.monitor.MpMonitor
import com.norvaza.mjassist.monitor.OverlayPrefs
import com.norvaza.mjassist.ui.Palette
import com.norvaza.mjassist.ui.SectionTitle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks the secure setting that lists enabled accessibility services as colon-separated flattened
 * component names. Comparing unflattened ComponentName objects rather than raw strings means both
 * the "pkg/cls" and "pkg/.cls" forms match. A null setting returns false. An empty string splits
 * into one empty entry, which unflattens to null and never equals the target, so it also returns
 * false.
 */
private fun isServiceEnabled(context: Context): Boolean {
    val target = ComponentName(context, MpAccessibilityService::class.java)
    val setting = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        ?: return false
    return setting.split(':').any { ComponentName.unflattenFromString(it) == target }
}

@Composable
fun ConnectScreen() {
    val ctx = LocalContext.current
    // Seeded once from the system setting; the resume observer below refreshes it after the user
    // comes back from settings.
    var serviceEnabled by remember { mutableStateOf(isServiceEnabled(ctx)) }
    // Below API 33 there is no runtime notification permission, so it counts as granted.
    var notifyAllowed by remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    var overlayEnabled by remember { mutableStateOf(OverlayPrefs.isEnabled(ctx)) }
    // Computed once per composition. Any exception from the package manager becomes "not
    // installed" instead of crashing the screen.
    val wechatInstalled = remember {
        runCatching { ctx.packageManager.getLaunchIntentForPackage("com.tencent.mm") != null }
            .getOrDefault(false)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. onDispose removes it so
    // a dead screen's state is never written to.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                serviceEnabled = isServiceEnabled(ctx)
                notifyAllowed = Build.VERSION.SDK_INT < 33 ||
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
                overlayEnabled = OverlayPrefs.isEnabled(ctx)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The contract returns true when granted. Writing it to notifyAllowed hides the permission
    // button below at once.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        notifyAllowed = it
    }

    // A connected flag left in MpMonitor after the user turns the service off must not count, so
    // the service check is required as well.
    val connected = MpMonitor.connected && serviceEnabled
    // The first matching branch wins. For example, with the service off and gameActive still true,
    // the label is "检测未开启", not the in-game label.
    val statusLabel = when {
        !serviceEnabled -> "检测未开启"
        !connected -> "链接失败"
        MpMonitor.gameActive -> "牌局进行中"
        else -> "链接成功 · 未开局"
    }
    // Same branch order as the label: muted when disabled, red when not linked, green in a game,
    // amber when linked but idle.
    val statusColor = when {
        !serviceEnabled -> Palette.muted
        !connected -> Color(0xFFB2443A)
        MpMonitor.gameActive -> Color(0xFF2E7D5B)
        else -> Color(0xFF8A6D1F)
    }
    // When not linked, the detail shows the monitor's last reason text as it is.
    val statusDetail = when {
        !serviceEnabled -> "需要开启无障碍检测，App 才能读取当前是否在小程序里"
        !connected -> MpMonitor.lastReason
        MpMonitor.gameActive -> "${MpMonitor.lastGameHint}，可以开始记牌了"
        else -> "已进入小程序，还没检测到牌局"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 醒目的总状态卡
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = statusColor)) {
            Column(modifier = Modifier.padding(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Small white dot shown beside the status label.
                    Box(modifier = Modifier.size(12.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.9f)))
                    Text(statusLabel, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 10.dp))
                }
                Spacer(Modifier.height(6.dp))
                Text(statusDetail, color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, lineHeight = 18.sp)
            }
        }

        Spacer(Modifier.height(10.dp))
        // 一键打开微信进入小程序
        Button(
            onClick = {
                if (!wechatInstalled) {
                    Toast.makeText(ctx, "手机上没有找到微信", Toast.LENGTH_SHORT).show()
                } else {
                    // The launch intent is looked up again at click time because wechatInstalled
                    // was cached. A null result falls back to the toast.
                    val launch = ctx.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                    if (launch != null) {
                        // NEW_TASK lets the start work even when ctx is not an Activity context.
                        // runCatching discards a failed start without any message.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        runCatching { ctx.startActivity(launch) }
                    } else {
                        Toast.makeText(ctx, "无法启动微信", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (wechatInstalled) "打开微信，进入小程序" else "未检测到微信", fontSize = 13.sp)
        }
        Spacer(Modifier.height(6.dp))
        // 进入小程序后贴悬浮窗的示意图（示例）
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text("进入小程序后将看到：", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Row {
                    Text("状态条 ", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    Text("检测到微信小程序 · 牌局进行中", color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                Text("小程序状态", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
                Spacer(Modifier.height(6.dp))
                Text("提示：悬浮窗会贴着当前你所在的界面（小程序上就贴在小程序上），可拖动位置，点一下回到 App，长按隐藏。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, lineHeight = 16.sp)
            }
        }

        Spacer(Modifier.height(12.dp))
        SectionTitle("检测开关")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (serviceEnabled) "无障碍检测已开启" else "无障碍检测未开启",
                color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, modifier = Modifier.weight(1f)
            )
            // Wrapped in runCatching so a device with no handler for the accessibility settings
            // intent does not crash.
            Button(onClick = { runCatching { ctx.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) } }) {
                Text(if (serviceEnabled) "系统设置" else "去开启", fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = "在系统设置里找到「捉鸡助手 · 小程序检测」并打开。它只读取前台应用名称和页面文字，不会点击或修改游戏。",
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, lineHeight = 17.sp
        )

        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("状态浮窗", color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
                Text("在画面上常驻显示链接状态：可拖动，点一下回 App，长按隐藏", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, lineHeight = 16.sp)
            }
            // Shown as on only while the service is enabled, and disabled otherwise. The saved
            // preference is kept, but the switch reads off until the service is back. A change
            // updates local state, persists it, and asks the running service, if there is an
            // instance, to redraw its overlay.
            Switch(
                checked = overlayEnabled && serviceEnabled,
                onCheckedChange = {
                    overlayEnabled = it
                    OverlayPrefs.setEnabled(ctx, it)
                    MpAccessibilityService.instance?.refreshOverlay()
                },
                enabled = serviceEnabled
            )
        }

        // Shown only on API 33+ while the permission is missing. After a grant, either the
        // launcher callback or the next resume removes it.
        if (Build.VERSION.SDK_INT >= 33 && !notifyAllowed) {
            Spacer(Modifier.height(10.dp))
            OutlinedButton(onClick = { permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }, modifier = Modifier.fillMaxWidth()) {
                Text("授予通知权限（前台服务通知）", fontSize = 12.sp)
            }
        }

        Spacer(Modifier.height(14.dp))
        SectionTitle("最近检测")
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Column(modifier = Modifier.padding(14.dp)) {
                // Snapshot of the monitor's last event. A blank package or class name shows a
                // placeholder instead of an empty cell.
                InfoRow("最近更新时间", formatTime(MpMonitor.lastEventAt))
                InfoRow("前台应用", MpMonitor.lastPackage.ifBlank { "未检测到" })
                InfoRow("前台窗口", MpMonitor.lastClassName.ifBlank { "未检测到" })
                InfoRow("小程序检测", MpMonitor.lastReason)
                InfoRow("牌局检测", if (MpMonitor.gameActive) "进行中 · ${MpMonitor.lastGameHint}" else "未检测到进行中的牌局")
            }
        }

        Spacer(Modifier.height(14.dp))
        SectionTitle("页面文字（校准用）")
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    "进到牌局页、再切回本页，这里显示的就是那一页抓到的文字。复制发我即可校准牌局特征词。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, lineHeight = 17.sp
                )
                Spacer(Modifier.height(8.dp))
                // The text is first cut to 600 characters and then limited to 10 visible lines
                // with an ellipsis. Blank text shows the placeholder instead.
                Text(
                    MpMonitor.lastPageText.ifBlank { "（还没有抓到文字）" }.take(600),
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 10.sp, lineHeight = 15.sp,
                    maxLines = 10, overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(8.dp))
                // Copies the full text, not the 600-character preview. The button is disabled
                // while the text is blank, so an empty clip is never offered. The safe call skips
                // the copy if the clipboard service is null.
                Button(
                    onClick = {
                        val cm = ctx.getSystemService(ClipboardManager::class.java)
                        cm?.setPrimaryClip(ClipData.newPlainText("mj_page_text", MpMonitor.lastPageText))
                        Toast.makeText(ctx, "已复制页面文字", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = MpMonitor.lastPageText.isNotBlank()
                ) { Text("复制页面文字", fontSize = 12.sp) }
            }
        }

        Spacer(Modifier.height(14.dp))
        SectionTitle("怎么用")
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text("1. 点「开启无障碍」把检测服务打开", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
                Text("2. 打开微信小程序，进到对局中", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
                Text("3. 切回 App，这里会显示「链接成功 · 对局中」和牌局特征", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
                Text("4. 牌局进行中状态会自动亮起，可切到「记牌」页辅助记牌", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "说明：微信小程序没有对外提供“是否打开”的接口，这里的“链接”是通过系统无障碍能力识别前台页面实现的，属于本机本地判断，既不联网也不操作游戏。",
            color = Palette.muted, fontSize = 11.sp, lineHeight = 17.sp
        )
        // Extra trailing space under the last note at the end of the scroll.
        Spacer(Modifier.height(80.dp))
    }
}

/**
 * A label and value pair: the label sits in a fixed-size box, and the value takes the rest of the
 * width via weight.
 */
@Composable
internal fun InfoRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        // A fixed 68dp width lines up every value in one column, whatever the label's length.
        Text(label, color = Palette.muted, fontSize = 11.sp, modifier = Modifier.size(width = 68.dp, height = 18.dp))
        Text(value, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, modifier = Modifier.weight(1f))
    }
}

/** HH:mm:ss of a moment, or a dash while nothing has been seen (0). */
internal fun formatTime(ms: Long): String =
    if (ms == 0L) "—" else SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date(ms))
