package com.solberel.snaildrawing

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The README's start command, not a test (surefire's default names leave it out): MainActivity
 * started under Robolectric against the backend stand-in, printing the texts its first screen shows
 * and, where Robolectric's native graphics run, writing target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The width stays 0 until the first layout pass. Reading the tree earlier would find
        // nothing, and createBitmap refuses a width or height of 0.
        rule.waitFor { rule.activity.window.decorView.width > 0 }
        println("[app] backend stand-in on ${StandInRule.backend.address}")
        texts(rule.onRoot().fetchSemanticsNode()).forEach { println("[app] shows: $it") }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[app] screenshot: ${file.absolutePath}")
        }
    }

    /**
     * Collects texts depth-first, with a node's own texts coming before its children's. A node
     * with no Text property adds nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
