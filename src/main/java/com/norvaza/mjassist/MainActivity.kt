/*
 * Builds the app's Compose UI: the root entry point, a loading splash, the tabbed main shell and
 * the account-and-tools page. MainShell keeps two pieces of remembered state: the selected
 * bottom-tab index and an optional detail key. When a detail key is set, it takes priority over
 * the tab for choosing the body, the title and the back arrow, and the bottom bar is hidden.
 * MoreScreen reads account fields from AuthViewModel and opens detail pages only through the
 * callbacks MainShell passes in. Every other tab screen receives the same AppViewModel.
 */
package com.norvaza.mjassist

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norvaza.mjassist.auth.AuthViewModel
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.ui.Palette
import com.norvaza.mjassist.ui.screens.CalcScreen
import com.norvaza.mjassist.ui.screens.CaptureScreen
import com.norvaza.mjassist.ui.screens.ConnectScreen
import com.norvaza.mjassist.ui.screens.CounterScreen
import com.norvaza.mjassist.ui.screens.HistoryScreen
import com.norvaza.mjassist.ui.screens.LoginScreen
import com.norvaza.mjassist.ui.screens.RulesScreen
import com.norvaza.mjassist.ui.screens.ScoreScreen
import com.norvaza.mjassist.ui.screens.SystemTooLowScreen

/** The launcher activity: shows AppRoot and re-checks a stale session whenever the app comes back. */
class MainActivity : ComponentActivity() {
    private val authModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { AppRoot() } }
    }

    override fun onStart() {
        super.onStart()
        authModel.refreshIfStale()
    }
}

// 根路由：系统低于 Android 8.0 显示不适配页；校验中 → 登录 → 主界面。
@Composable
fun AppRoot() {
    val auth: AuthViewModel = viewModel()
    val model: AppViewModel = viewModel()
    when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> SystemTooLowScreen()
        auth.checking -> CheckingScreen()
        !auth.loggedIn -> LoginScreen(auth)
        else -> MainShell(model, auth)
    }
}

/**
 * Full-screen splash on the table colour with the app name and a dimmed status line. It takes no
 * parameters, so it always looks the same.
 */
@Composable
private fun CheckingScreen() {
    Box(
        Modifier
            .fillMaxSize()
            .background(Palette.table),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("捉鸡助手", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text("正在校验账号…", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
        }
    }
}

/**
 * The icon is a one-character string drawn as Text, not an image resource.
 */
private data class Tab(val label: String, val icon: String)
/**
 * List order fixes the index-to-screen mapping in MainShell's when(tab). The last entry is always
 * reached through tabs.lastIndex (4 here), so adding a tab moves the More page with it.
 */
private val tabs = listOf(
    Tab("记牌", "记"),
    Tab("听牌", "听"),
    Tab("算分", "算"),
    Tab("记录", "录"),
    Tab("更多", "…"),
)

@Composable
private fun MainShell(model: AppViewModel, authModel: AuthViewModel) {
    /**
     * Held with remember, not rememberSaveable, so the selected tab goes back to 0 whenever
     * MainShell is recomposed from scratch.
     */
    var tab by remember { mutableIntStateOf(0) }
    // 二级页（链接检测 / 屏幕识别 / 规则速查）通过 detail 承载，进入时隐藏底部 Tab 栏。
    // 用 String 编码：null=一级 Tab，其他=二级页标识。
    var detail by remember { mutableStateOf<String?>(null) }
    /**
     * These keys must match the ones in the body's when and in the MoreScreen callbacks. An
     * unknown key would show the default title together with the tab screen.
     */
    val title = when (detail) {
        "connect" -> "链接检测"
        "capture" -> "屏幕识别"
        "rules" -> "规则速查"
        else -> "捉鸡助手"
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (detail != null) {
                        // Only detail is cleared and tab is left alone, so going back returns to
                        // the More tab that opened the detail page.
                        IconButton(onClick = { detail = null }) {
                            Icon(
                                Icons.Filled.ArrowBack,
                                contentDescription = "返回",
                            )
                        }
                    }
                },
                actions = {
                    if (detail == null && tab != tabs.lastIndex) {
                        // This is read on every recomposition of the top bar. The badge is hidden
                        // on the More tab, which shows the same figure in full. For example, 0 or
                        // -2 gives "已到期" and 5 gives "剩余 5 天".
                        val daysLeft = authModel.daysLeftNow()
                        // Tapping the badge jumps straight to the account page at the last tab
                        // index.
                        TextButton(onClick = { tab = tabs.lastIndex }) {
                            Text(if (daysLeft <= 0) "已到期" else "剩余 $daysLeft 天", color = Color.White, fontSize = 12.sp)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Palette.table,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                ),
            )
        },
        bottomBar = {
            if (detail == null) {
            // While a detail page is open, the whole bar is left out. The Scaffold's inner padding
            // then shrinks, and the shown way back is the top-bar arrow that clears detail.
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                tabs.forEachIndexed { i, t ->
                    NavigationBarItem(
                        selected = i == tab,
                        onClick = { tab = i },
                        icon = { Text(t.icon, fontSize = 16.sp) },
                        label = { Text(t.label, fontSize = 10.sp, maxLines = 1) },
                    )
                }
            }
            }
        },
    ) { inner: PaddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(inner)) {
            // Detail is checked before tab, so tab keeps its value (the More index) while a
            // secondary page is showing.
            when (detail) {
                "connect" -> ConnectScreen()
                "capture" -> CaptureScreen(model)
                "rules" -> RulesScreen()
                else -> when (tab) {
                    // Indexes 0 to 3 follow the tabs order. Any other value, including 4, falls
                    // through to MoreScreen.
                    0 -> CounterScreen(model)
                    1 -> CalcScreen(model)
                    2 -> ScoreScreen(model)
                    3 -> HistoryScreen(model)
                    // “更多”页：账号信息 + 二级功能入口。
                    else -> MoreScreen(
                        authModel = authModel,
                        onConnect = { detail = "connect" },
                        onCapture = { detail = "capture" },
                        onRules = { detail = "rules" },
                    )
                }
            }
        }
    }
}

// 我的账号信息 + 工具入口。
@Composable
private fun MoreScreen(authModel: AuthViewModel, onConnect: () -> Unit, onCapture: () -> Unit, onRules: () -> Unit) {
    // Stateless page: it reads AuthViewModel on recomposition and reports tool choices only
    // through the three callbacks.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        Text("我的账号", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Palette.card),
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("账号", color = Palette.muted, fontSize = 12.sp)
                    Spacer(Modifier.weight(1f))
                    // A blank or whitespace-only username is shown as a dash instead of an empty
                    // cell.
                    Text(if (authModel.username.isBlank()) "—" else authModel.username, fontSize = 13.sp)
                }
                Spacer(Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("到期日", color = Palette.muted, fontSize = 12.sp)
                    Spacer(Modifier.weight(1f))
                    Text(authModel.expireDateText(), fontSize = 13.sp)
                }
                Spacer(Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("剩余天数", color = Palette.muted, fontSize = 12.sp)
                    Spacer(Modifier.weight(1f))
                    // Colour bands: 0 or less is red, 1 to 3 is amber, and above 3 is jade. For
                    // example, 3 gives amber and 4 gives jade. The text uses the same 0 cut-off as
                    // the top-bar badge.
                    val daysLeftNow = authModel.daysLeftNow()
                    val dayColor = when {
                        daysLeftNow <= 0 -> Palette.red
                        // The same literal amber is used below for the offline notice, so changing
                        // one leaves the other unchanged.
                        daysLeftNow <= 3 -> Color(0xFFA8791C)
                        else -> Palette.jade
                    }
                    Text(
                        if (daysLeftNow <= 0) "已到期" else "$daysLeftNow 天",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = dayColor,
                    )
                }
                // Shown only while AuthViewModel reports offline. The days and date above then
                // come from whatever that model still holds.
                if (authModel.offline) {
                    Spacer(Modifier.height(6.dp))
                    Text("当前无法连接服务器，按上次校验结果继续使用，联网后会自动恢复校验。", color = Color(0xFFA8791C), fontSize = 11.sp, lineHeight = 16.sp)
                }
                // The message line is skipped entirely when it is empty, so no spacer is added
                // either.
                if (authModel.message.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(authModel.message, color = Palette.muted, fontSize = 11.sp, lineHeight = 16.sp)
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Disabled while loading is true, so a second tap can't call refresh until
                    // the model clears loading. The label switches to the busy text at the same
                    // moment.
                    OutlinedButton(
                        onClick = authModel::refresh,
                        enabled = !authModel.loading,
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(
                            if (authModel.loading) "请求中…" else "刷新校验",
                            fontSize = 11.sp,
                            maxLines = 1,
                        )
                    }
                    // This button has no loading guard and calls logout on every tap.
                    OutlinedButton(
                        onClick = { authModel.logout() },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("切换账号", fontSize = 11.sp, maxLines = 1)
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        Text("工具箱", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // These buttons only invoke callbacks. MainShell maps them to the connect, capture and
        // rules detail keys.
        Button(
            onClick = onConnect,
            content = { Text("链接检测") },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = onCapture,
            content = { Text("屏幕识别") },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = onRules,
            content = { Text("规则速查") },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(20.dp))
        // Fixed text that does not depend on any model state.
        Text(
            "本工具只记录你自己的可见信息：已出牌、自己的手牌和分数，不读取对手手牌，也不操作游戏进程。",
            color = Palette.muted,
            fontSize = 11.sp,
            lineHeight = 18.sp,
        )
    }
}
