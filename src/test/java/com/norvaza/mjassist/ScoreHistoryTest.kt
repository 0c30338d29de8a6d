/*
 * These tests drive the score card and the record list from MainActivity. The score screen's
 * defaults are base 2 and 平胡 ×1. The self-draw, discard and bonus settings change the card's
 * formula and deltas. Each saved hand then shows up in 记录 with the newest first. AppViewModel
 * instances created after the clicks read the records back, which shows that deletes and clears
 * are stored.
 */
package com.norvaza.mjassist

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.norvaza.mjassist.data.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** 算分 and 记录, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScoreHistoryTest : AppTest() {
    @Test fun scoreCardForSelfDrawAndDiscardWithBonus() {
        launchLoggedIn()
        ui.click("算分")
        // With the defaults, each of three losers pays 2, so the winner gets +6 and -2 appears
        // three times.
        assertTrue(ui.exists("自摸：底分 2 × 1 倍 = 2"))
        assertTrue(ui.exists("+6"))
        assertEquals(3, ui.findAll("-2").size)
        ui.click("点炮")
        // The first toggle is the 杠上花 bonus. Its ×2 turns the discard payment from 2 into 4.
        ui.nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ui.exists("点炮·杠上花：底分 2 × 2 倍 = 4"))
        assertTrue(ui.exists("放炮者"))
        assertTrue(ui.exists("+4"))
        assertTrue(ui.exists("-4"))
    }

    @Test fun recordsAreSavedListedDeletedAndCleared() {
        launchLoggedIn()
        ui.click("算分")
        ui.click("记录这一把")
        assertEquals("已记入对局记录", ShadowToast.getTextOfLatestToast())
        ui.click("点炮")
        ui.click("碰碰胡 ×2")
        ui.click("记录这一把")
        ui.click("记录")
        assertTrue(ui.exists("共 2 局"))
        val texts = screenText()
        // Newest first, with its deltas.
        assertTrue(texts.indexOf("碰碰胡 · 点炮") in 0 until texts.indexOf("平胡 · 自摸"))
        assertTrue(ui.exists("赢家 +4"))
        assertTrue(ui.exists("放炮者 -4"))

        // Index 0 is the top row, the newest record, so this deletes the 碰碰胡 discard hand.
        clickAt("删", 0)
        assertFalse(ui.exists("碰碰胡 · 点炮"))
        assertTrue(ui.exists("平胡 · 自摸"))
        // A new view model reads the stored history, which shows the delete was saved and the
        // remaining hand kept its deltas.
        assertEquals(listOf(6, -2, -2, -2), AppViewModel(app).history.single().deltas)

        ui.click("清空记录")
        // Cancelling the confirmation must leave the records as they were.
        ui.click("取消")
        assertTrue(ui.exists("平胡 · 自摸"))
        ui.click("清空记录")
        ui.click("确认清空")
        assertTrue(ui.exists("还没有对局记录", substring = true))
        assertTrue(AppViewModel(app).history.isEmpty())
    }
}
