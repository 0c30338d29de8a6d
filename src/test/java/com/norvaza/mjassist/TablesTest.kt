/*
 * These tests drive 记牌 and 听牌 from MainActivity. On the counter they cover the four-copy limit,
 * long-click removal, undo and reset, and they use AppViewModel to check that counts are stored.
 * On the calculator they build hands by tapping tiles and check the wait summary and the
 * seven-pairs switch.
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

/** 记牌 and 听牌, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TablesTest : AppTest() {
    @Test fun counterCountsUndoesResetsAndKeepsCounts() {
        launchLoggedIn()
        // The fifth click has no effect because a tile has four copies.
        repeat(5) { ui.click("3万") }
        assertEquals(listOf("3万", "4"), cell("3万"))   // at most four copies
        // A long click takes one copy back off the count.
        longClick("3万")
        assertEquals(listOf("3万", "3"), cell("3万"))
        ui.click("1条")
        ui.click("撤销")
        ui.click("1条")
        assertTrue(ui.exists("104"))                       // 剩余 = 108 - 4
        val kept = AppViewModel(app)
        // Index 2 holds 3万 (3 copies after the long click), and index 9 holds 1条, whose first
        // click was undone and then made again.
        assertEquals(3, kept.out[2])
        assertEquals(1, kept.out[9])
        ui.click("重置")
        assertTrue(ui.exists("108"))
        // After reset the cell shows only its label, with no count text.
        assertEquals(listOf("3万"), cell("3万"))
    }

    @Test fun calculatorShowsWaitsPatternsAndSevenPairsSwitch() {
        launchLoggedIn()
        ui.click("听牌")
        "1112345678999".forEach { cell -> clickAt("${cell}万", ui.findAll("${cell}万").lastIndex) }
        assertTrue(ui.exists("听 9 门牌，共 23 张可胡"))
        // Adding 5万 makes 14 tiles, and the hand is complete.
        clickAt("5万", ui.findAll("5万").lastIndex)
        assertTrue(ui.exists("已可胡：清一色"))

        ui.click("清空")
        // This is six pairs and a single 9筒. Only seven pairs can complete it, so the one wait is
        // 9筒, with 3 copies left.
        listOf("1万", "1万", "3万", "3万", "5条", "5条", "7条", "7条", "2筒", "2筒", "4筒", "4筒", "9筒")
            .forEach { clickAt(it, ui.findAll(it).lastIndex) }
        assertTrue(ui.exists("听 1 门牌，共 3 张可胡"))
        // The second toggle is 允许七小对. Turning it off removes the only wait, and the setting is
        // stored.
        val sevenPairs = ui.nodes().filter { it.config.contains(SemanticsProperties.ToggleableState) }[1]
        sevenPairs.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ui.exists("当前未听牌"))
        assertFalse(AppViewModel(app).allowSevenPairs)
    }
}
