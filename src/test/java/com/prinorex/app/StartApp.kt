package com.prinorex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start (`mvn -B test -Dtest=StartApp`), not a test: the server stand-in on loopback,
 * then PrinoRexApp and MainActivity under Robolectric; the first screen is saved as a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Make my account").fetchSemanticsNodes().isNotEmpty() }
        val png = File("target/start.png")
        val screen = compose.activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { screen.draw(Canvas(picture)) }
        png.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Word Seams is running against the server stand-in at ${stub.server.apiUrl}")
        println("First screen saved to ${png.absolutePath}")
    }
}
