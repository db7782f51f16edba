/*
 * Native graphics mode makes the drawing below produce real pixels, so the saved PNG shows the
 * rendered screen. Everything runs in a single test that reads the semantics tree and the window
 * of the activity the rule launched.
 */
package com.dalnetec.escalas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The start (README): launches MainActivity, prints the texts of its first screen and saves its picture.
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        // An empty substring matches every node with Text or EditableText; the unmerged tree lists
        // texts inside merged buttons separately.
        rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().forEach {
            // A node can hold several Text entries plus the content of an editable field; empty
            // entries are dropped.
            val texts = it.config.getOrElse(SemanticsProperties.Text) { emptyList() } + listOfNotNull(it.config.getOrNull(SemanticsProperties.EditableText))
            texts.filter { t -> t.isNotEmpty() }.forEach { t -> println("Texto: $t") }
        }
        val view = rule.activity.window.decorView
        // The bitmap has the size of the decor view, which follows the 411×891 dp window set in
        // Config.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The view is drawn on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // The path is relative to the working directory, so the target folder must already exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Imagem: target/start-screen.png")
    }
}
