/*
 * 屏幕识别: starts screen reading (the system's capture permission, then CaptureService), takes a
 * shot now or after 3 seconds, loads or discards the shot that the status overlay kept, and shows
 * the current shot with a frame that the user drags onto one tile. 识别方框里的牌 compares the
 * framed part with the templates saved in vm.templateDir and names the closest tile, which 记牌
 * adds to the counter; tapping a tile in the grid saves the framed part as that tile's template.
 * The tip line tells each step's result.
 */
package com.norvaza.mjassist.ui.screens

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvaza.mjassist.capture.CaptureService
import com.norvaza.mjassist.capture.ScreenCapture
import com.norvaza.mjassist.data.AppViewModel
import com.norvaza.mjassist.model.Tiles
import com.norvaza.mjassist.ui.Palette
import com.norvaza.mjassist.ui.SectionTitle
import com.norvaza.mjassist.ui.TileCell
import java.io.File
import kotlin.math.abs
import kotlin.math.roundToInt

/** A template is the average colour of each cell of a GRID × GRID split of the framed tile. */
private const val GRID = 12

/** Takes the latest frame of the screen and hands it to onShot; callers run on the main thread. */
fun screenCaptureNow(onShot: (Bitmap) -> Unit) {
    ScreenCapture.grab()?.let(onShot)
}

@Composable
fun CaptureScreen(vm: AppViewModel) {
    val ctx = LocalContext.current
    val manager = remember { ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager }
    val handler = remember { Handler(Looper.getMainLooper()) }
    val shot = remember { mutableStateOf<Bitmap?>(null) }
    val tip = remember { mutableStateOf("先开启屏幕读取，再截取牌局画面") }
    val countdown = remember { mutableIntStateOf(-1) }
    var recognized by remember { mutableStateOf<Int?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val data = r.data
        if (r.resultCode == Activity.RESULT_OK && data != null) {
            CaptureService.start(ctx, r.resultCode, data)
            tip.value = "屏幕读取已开启：切到牌局再回来截取，或用「3 秒后截取」"
        } else {
            tip.value = "没有得到截屏授权"
        }
    }
    val bmp = shot.value
    // The frame's top-left corner in the shot's own pixels; a new shot puts it in the middle.
    var frameAt by remember(bmp) { mutableStateOf(bmp?.let { IntOffset((it.width - frameWidth(it)) / 2, (it.height - frameHeight(it)) / 2) } ?: IntOffset.Zero) }
    var shownWidth by remember { mutableIntStateOf(1) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(tip.value, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = CaptureStartAction(launcher, manager, shot, tip), modifier = Modifier.weight(1f)) {
                Text(if (ScreenCapture.active) "立即截取" else "开启屏幕读取", fontSize = 12.sp)
            }
            OutlinedButton(onClick = DelayedCaptureAction(launcher, manager, handler, countdown, shot, tip), modifier = Modifier.weight(1f)) {
                CountdownLabel(countdown)(this)
            }
        }
        if (ScreenCapture.active) {
            TextButton(onClick = StopCaptureAction(ctx)) { Text("停止屏幕读取", color = Palette.red, fontSize = 11.sp) }
        }
        ScreenCapture.autoShot?.let { auto ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("点悬浮窗时截到一张图", Modifier.weight(1f), fontSize = 12.sp)
                    TextButton(onClick = AutoShotLoadAction(auto, shot, tip)) { Text("载入这张图", fontSize = 12.sp) }
                    TextButton(onClick = ClearAutoShotAction) { Text("丢弃", fontSize = 12.sp) }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        if (bmp == null) {
            Text("还没有截图", color = Palette.muted, fontSize = 12.sp)
        } else {
            val scale = shownWidth.toFloat() / bmp.width
            Box(
                Modifier.fillMaxWidth().aspectRatio(bmp.width.toFloat() / bmp.height)
                    .onSizeChanged { shownWidth = it.width }
                    .pointerInput(bmp) {
                        detectDragGestures { change, drag ->
                            change.consume()
                            frameAt = IntOffset(
                                (frameAt.x + (drag.x / scale).roundToInt()).coerceIn(0, bmp.width - frameWidth(bmp)),
                                (frameAt.y + (drag.y / scale).roundToInt()).coerceIn(0, bmp.height - frameHeight(bmp)),
                            )
                        }
                    }
            ) {
                Image(bmp.asImageBitmap(), "截图", Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                with(LocalDensity.current) {
                    Box(
                        Modifier.offset { IntOffset((frameAt.x * scale).roundToInt(), (frameAt.y * scale).roundToInt()) }
                            .size((frameWidth(bmp) * scale).toDp(), (frameHeight(bmp) * scale).toDp())
                            .border(2.dp, Palette.red)
                    )
                }
            }
            val frame = Rect(frameAt.x, frameAt.y, frameAt.x + frameWidth(bmp), frameAt.y + frameHeight(bmp))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = {
                    recognized = closestTile(vm.templateDir, frameSignature(bmp, frame))
                    tip.value = recognized?.let { "方框里是 ${Tiles.label(it)}，点「记牌」记入已出牌" }
                        ?: "还没有模板：方框对准一张牌后，在下方点这张牌存为模板"
                }) { Text("识别方框里的牌") }
                recognized?.let { tile ->
                    Button(onClick = AddOutTileAction(vm, tile, tip), colors = ButtonDefaults.buttonColors(containerColor = Palette.jade)) {
                        Text("记牌", color = Color.White, fontSize = 11.sp)
                    }
                }
            }
            SectionTitle("存模板：方框对准一张牌，再点下面这张牌")
            for (suit in 0 until 3) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    for (col in 0 until 9) {
                        val idx = suit * 9 + col
                        TileCell(idx, Modifier.weight(1f), onClick = {
                            File(vm.templateDir, "$idx.tpl").writeBytes(frameSignature(bmp, frame))
                            tip.value = "已把方框里的图存为 ${Tiles.label(idx)} 的模板"
                        })
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
        }
        Spacer(Modifier.height(70.dp))
    }
}

/** The frame is about one tile of a table screenshot: a twelfth of the width, 3:4 upright. */
private fun frameWidth(shot: Bitmap) = maxOf(1, shot.width / 12)
private fun frameHeight(shot: Bitmap) = minOf(shot.height, frameWidth(shot) * 4 / 3)

/** The average colour of each cell of the framed part, as R, G, B bytes per cell. */
private fun frameSignature(shot: Bitmap, frame: Rect): ByteArray {
    val w = frame.width()
    val h = frame.height()
    val px = IntArray(w * h)
    shot.getPixels(px, 0, w, frame.left, frame.top, w, h)
    val sums = IntArray(GRID * GRID * 3)
    val counts = IntArray(GRID * GRID)
    for (y in 0 until h) for (x in 0 until w) {
        val cell = y * GRID / h * GRID + x * GRID / w
        val c = px[y * w + x]
        sums[cell * 3] += (c shr 16) and 0xff
        sums[cell * 3 + 1] += (c shr 8) and 0xff
        sums[cell * 3 + 2] += c and 0xff
        counts[cell]++
    }
    return ByteArray(sums.size) { (sums[it] / maxOf(1, counts[it / 3])).toByte() }
}

/** The tile whose saved template differs least from the signature, or null when none is saved. */
private fun closestTile(dir: File, signature: ByteArray): Int? =
    dir.listFiles { f -> f.name.endsWith(".tpl") }.orEmpty()
        .minByOrNull { f ->
            val t = f.readBytes()
            signature.indices.sumOf { abs((signature[it].toInt() and 0xff) - (t.getOrElse(it) { 0 }.toInt() and 0xff)) }
        }
        ?.nameWithoutExtension?.toIntOrNull()
