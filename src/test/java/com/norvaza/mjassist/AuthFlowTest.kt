/*
 * These tests drive login and session checks through MainActivity. LicenceServer runs on a local
 * port, and the app receives its refusals: a wrong password at login and an invalid token for a
 * stored session. When no server listens, launchLoggedIn's stored session takes the offline grace
 * path. The grace lasts until a foreground recheck that reaches a refusing server clears the
 * token. Each server is stopped in finally, so a failed assertion does not leave its port bound
 * for later tests.
 */
package com.norvaza.mjassist

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : AppTest() {
    @Test fun freshStartShowsLoginAndAsksForAccount() {
        launch()
        // This prints the login screen's texts to the test output to help when an assertion fails.
        // No check depends on it.
        println(screenText().joinToString("\n"))
        assertTrue(ui.exists("账号登录后才能使用"))
        // Clicking 登录 with both fields still empty must show the prompt instead of sending a
        // request.
        ui.click("登录")
        assertTrue(ui.exists("请输入账号和密码"))
    }

    @Test fun loginAgainstStandInShowsItsRefusal() {
        val server = LicenceServer.start(0)
        try {
            launch()
            // This replaces the server field, found by its current text, with the local server's
            // address on the port the system picked.
            ui.setText("https://auth.example", "http://127.0.0.1:${server.address.port}/")
            ui.setText("请输入账号", "player1")
            ui.setText("请输入密码", "secret")
            ui.click("登录")
            waitUntil("refusal") { ui.exists("账号或密码错误") }
            assertTrue(ui.exists("登录"))
            assertFalse(ui.exists("更多"))
        } finally {
            server.stop(0)
        }
    }

    @Test fun offlineGraceOpensShellThenForegroundRecheckEndsIt() {
        val controller = launchLoggedIn()
        // launchLoggedIn stores an expiry of five days minus one minute from now, and the badge
        // must show it as 5 days.
        assertTrue(ui.exists("剩余 5 天"))
        ui.click("剩余 5 天")
        assertTrue(ui.exists("当前无法连接服务器", substring = true))
        assertTrue(ui.exists("5 天"))
        assertTrue(ui.exists("暂连不上服务器，已按上次校验结果继续使用"))
        ui.click("刷新校验")
        // The stored port is still closed, so a manual check must report being offline instead of
        // ending the session.
        waitUntil("manual check") { ui.exists("当前为离线状态，无法连接服务器") }

        // The server comes back and refuses the token: the next return to the foreground ends the session.
        val port = app.getSharedPreferences("zhuoji_auth", 0).getString("server_url", "")!!.substringAfterLast(':').toInt()
        // The server is started on the exact port in the stored server_url, so the session's own
        // address now answers, and it answers with a refusal.
        val server = LicenceServer.start(port)
        try {
            // Stopping and then restarting the activity is a return to the foreground, and that is
            // what triggers the recheck.
            controller.pause().stop()
            controller.restart().start().resume()
            waitUntil("login screen") { ui.exists("登录已失效，请重新登录") }
            // The token reads as empty, so the refusal removed the stored session and did not just
            // show the login screen.
            assertEquals("", app.getSharedPreferences("zhuoji_auth", 0).getString("token", ""))
        } finally {
            server.stop(0)
        }
    }

    @Test fun storedSessionRefusedAtStartEndsOnLogin() {
        val server = LicenceServer.start(0)
        try {
            // The session expires in a day and was checked just now. The startup check must still
            // end it when the server refuses.
            storeSession("http://127.0.0.1:${server.address.port}", System.currentTimeMillis() + 86_400_000L, System.currentTimeMillis())
            launch()
            waitUntil("login screen") { ui.exists("登录已失效，请重新登录") }
            assertTrue(ui.exists("登录"))
        } finally {
            server.stop(0)
        }
    }

    @Test fun switchAccountLogsOut() {
        launchLoggedIn()
        ui.click("更多")
        // 切换账号 returns to the login screen and clears the stored token.
        ui.click("切换账号")
        assertTrue(ui.exists("账号登录后才能使用"))
        assertEquals("", app.getSharedPreferences("zhuoji_auth", 0).getString("token", ""))
    }
}
