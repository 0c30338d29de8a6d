/*
 * Holds a mahjong helper's state as Compose snapshot state: counts of discarded and in-hand tiles
 * over 27 tile indices, scoring settings, and a list of settled game records. Every mutator
 * changes that state and then calls persist, which rewrites everything as one JSON object in
 * state.json. load reads the file back once, during construction. Settings change only through the
 * update functions, which clamp their inputs.
 */
package com.norvaza.mjassist.data

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.norvaza.mjassist.model.Tiles
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * A single JSON file that persist overwrites in full on every change and that load reads once
     * at start.
     */
    private val storeFile = File(app.filesDir, "state.json")
    val templateDir: File = File(app.filesDir, "templates").apply { mkdirs() }

    /** 出牌计数（27 种数牌） */
    val out: SnapshotStateList<Int> = mutableStateListOf<Int>().apply { repeat(Tiles.COUNT) { add(0) } }
    /** 手牌计数 */
    val hand: SnapshotStateList<Int> = mutableStateListOf<Int>().apply { repeat(Tiles.COUNT) { add(0) } }

    // 出牌的撤回栈（只记录录入顺序）
    private val outStack = mutableStateListOf<Int>()

    /**
     * These defaults match the fallbacks load uses when a key is absent from the file.
     */
    var base by mutableStateOf(2); private set
    var chickenPrice by mutableStateOf(1); private set
    var requireNoSuit by mutableStateOf(false); private set
    var allowSevenPairs by mutableStateOf(true); private set

    val history = mutableStateListOf<GameRecord>()

    /**
     * This block must come after the property declarations above, because load writes into out,
     * hand, the settings and history, and properties are initialized in declaration order.
     */
    init { load() }

    // ===== 出牌录入 =====
    fun addOut(tileIndex: Int) {
        if (tileIndex !in 0 until Tiles.COUNT) return
        // Each tile is capped at four copies, and a call past the cap is ignored without any
        // signal to the caller.
        if (out[tileIndex] >= 4) return
        out[tileIndex] += 1; outStack.add(tileIndex); persist()
    }

    fun removeOut(tileIndex: Int) {
        if (out[tileIndex] <= 0) return
        out[tileIndex] -= 1
        // 从栈中移除该索引的第一条记录
        outStack.remove(tileIndex)
        persist()
    }

    fun undoOut() {
        // outStack is never written to the file, so undo only reaches tiles entered since this
        // view model was created. An empty stack makes this call a no-op.
        val last = outStack.removeLastOrNull() ?: return
        if (out[last] > 0) out[last] -= 1
        persist()
    }

    fun resetOut() {
        for (i in 0 until Tiles.COUNT) out[i] = 0
        outStack.clear(); persist()
    }

    val outTotal: Int get() = out.sum()

    // ===== 手牌录入 =====
    fun addHand(tileIndex: Int) { if (tileIndex !in 0 until Tiles.COUNT) return; if (hand[tileIndex] >= 4) return; hand[tileIndex] += 1; persist() }
    fun removeHand(tileIndex: Int) { if (hand[tileIndex] <= 0) return; hand[tileIndex] -= 1; persist() }
    fun clearHand() { for (i in 0 until Tiles.COUNT) hand[i] = 0; persist() }
    val handTotal: Int get() = hand.sum()
    /**
     * A waiting hand has 3n+1 tiles. Totals of 1, 4, 7, 10 and 13 pass, while 14 fails because 14
     * % 3 is 2.
     */
    val handValid: Boolean get() = handTotal % 3 == 1 && handTotal <= 13

    // ===== 设置 =====
    fun updateBase(value: Int) { base = value.coerceIn(1, 100); persist() }
    fun updateChickenPrice(value: Int) { chickenPrice = value.coerceIn(0, 100); persist() }
    fun updateRequireNoSuit(value: Boolean) { requireNoSuit = value; persist() }
    fun updateAllowSevenPairs(value: Boolean) { allowSevenPairs = value; persist() }

    // ===== 结算记录 =====
    fun addRecord(record: GameRecord) { history.add(0, record); persist() }
    fun deleteRecord(id: Long) { history.removeAll { it.id == id }; persist() }
    fun clearHistory() { history.clear(); persist() }

    // ===== 持久化 =====
    private fun persist() {
        // Any JSON or file-write failure is swallowed here, leaving the in-memory state changed
        // but unsaved.
        runCatching {
            val root = JSONObject()
            root.put("out", JSONArray(out.toList()))
            root.put("hand", JSONArray(hand.toList()))
            root.put("base", base)
            root.put("chickenPrice", chickenPrice)
            root.put("requireNoSuit", requireNoSuit)
            root.put("allowSevenPairs", allowSevenPairs)
            val arr = JSONArray()
            for (r in history) {
                val o = JSONObject()
                o.put("id", r.id); o.put("time", r.timeMillis); o.put("winType", r.winType)
                o.put("selfDraw", r.selfDraw); o.put("deltas", JSONArray(r.deltas)); o.put("note", r.note)
                arr.put(o)
            }
            root.put("history", arr)
            storeFile.writeText(root.toString())
        }
    }

    private fun load() {
        if (!storeFile.exists()) return
        runCatching {
            val root = JSONObject(storeFile.readText())
            val oa = root.optJSONArray("out")
            // Reads at most 27 entries, and missing or non-numeric ones become 0. A shorter array
            // leaves the remaining counts at their current values.
            if (oa != null) for (i in 0 until minOf(oa.length(), Tiles.COUNT)) out[i] = oa.optInt(i, 0)
            val ha = root.optJSONArray("hand")
            if (ha != null) for (i in 0 until minOf(ha.length(), Tiles.COUNT)) hand[i] = ha.optInt(i, 0)
            // Each setting falls back to its declared default when the key is missing. The
            // clamping used by the update functions is not applied here.
            base = root.optInt("base", 2)
            chickenPrice = root.optInt("chickenPrice", 1)
            requireNoSuit = root.optBoolean("requireNoSuit", false)
            allowSevenPairs = root.optBoolean("allowSevenPairs", true)
            val arr = root.optJSONArray("history")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // Entries that are not objects are skipped. A record's missing fields become
                    // 0, false or an empty string.
                    val o = arr.optJSONObject(i) ?: continue
                    val deltas = mutableListOf<Int>()
                    val da = o.optJSONArray("deltas")
                    if (da != null) for (j in 0 until da.length()) deltas.add(da.optInt(j, 0))
                    history.add(GameRecord(
                        id = o.optLong("id"),
                        timeMillis = o.optLong("time"),
                        winType = o.optString("winType"),
                        selfDraw = o.optBoolean("selfDraw"),
                        deltas = deltas,
                        note = o.optString("note")
                    ))
                }
            }
        }
    }
}
