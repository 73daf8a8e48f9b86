/*
 * Draws what MainActivity shows first, with no account signed in, into a PNG for looking at. The
 * bitmap is taken from the window's decor view in the French 411×891 dp xxhdpi configuration that
 * @Config sets.
 */
package com.music.teezerprime

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn -B test -Dtest=StartApp` launches MainActivity under Robolectric against the
 * local server and saves what it shows to target/start.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w411dp-h891dp-xxhdpi")
class StartApp {
    private val host = TestHost()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun start() {
        compose.waitForText("Se connecter")
        // NATIVE graphics mode lets drawToBitmap produce real pixels under Robolectric. The wait
        // above makes sure the welcome screen has been composed first.
        val bitmap = compose.activity.window.decorView.drawToBitmap()
        // Relative to the working directory, and does nothing when target already exists.
        File("target").mkdirs()
        // PNG is lossless, so Bitmap.compress ignores the quality of 100. use closes the file
        // stream even if compress throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to " + File("target/start.png").absolutePath)
    }
}
