package com.norvaza.mjassist

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import java.net.ServerSocket
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** Starts MainActivity the way Android does and drives its screens through ComposeDriver. */
abstract class AppTest {
    lateinit var ui: ComposeDriver
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun openDriver() {
        ui = ComposeDriver()
        // The factory keeps the first test's Application in a static; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
    }
    /** Runs what the test left queued (Compose's pending snapshot notice among it) before the looper resets. */
    @After fun closeDriver() {
        ui.waitForIdle()
        ui.close()
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { ui.waitForIdle() }

    /** Lets the IO dispatcher answer while the main looper runs. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen:\n${ui.dump()}" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            ui.waitForIdle()
        }
    }

    /** A session stored by an earlier login, as AuthStore keeps it. */
    fun storeSession(server: String, expireAt: Long, lastCheck: Long) {
        app.getSharedPreferences("zhuoji_auth", 0).edit().putString("server_url", server).putString("token", "t-1")
            .putString("username", "player1").putLong("expire_at", expireAt).putLong("last_check_at", lastCheck).commit()
    }

    fun closedPort(): Int = ServerSocket(0).use { it.localPort }

    /** Opens MainShell through the offline grace: a stored session whose server can't be reached. */
    fun launchLoggedIn(): ActivityController<MainActivity> {
        val now = System.currentTimeMillis()
        storeSession("http://127.0.0.1:${closedPort()}", now + 5 * 86_400_000L - 60_000, now - 3_600_000)
        return launch().also { waitUntil("main shell") { ui.exists("更多") } }
    }

    /** Every text on the screen, top to bottom. */
    fun screenText(): List<String> = ui.nodes().flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** Clicks the i-th node (in screen order) that shows this text. */
    fun clickAt(text: String, i: Int) {
        ui.findAll(text)[i].config[SemanticsActions.OnClick].action!!.invoke()
        ui.waitForIdle()
    }

    /** The texts of the last cell showing this tile label, e.g. ["3万", "2"]. */
    fun cell(label: String): List<String> =
        ui.findAll(label).last().config[SemanticsProperties.Text].map { it.text.trim() }.filter { it.isNotEmpty() }

    fun longClick(text: String) {
        ui.find(text).config.getOrNull(SemanticsActions.OnLongClick)!!.action!!.invoke()
        ui.waitForIdle()
    }
}
