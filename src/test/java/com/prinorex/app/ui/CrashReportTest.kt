/*
 * Checks the crash report. The crash hook is installed over a no-op default handler and handed an
 * exception directly, and then the runner's own handler is restored. The first MainActivity launch
 * must show the crash with its message, and Copy must both close the notice and put the stack
 * trace on the clipboard. A second launch shows no notice. The compose rule is empty because
 * ActivityScenario launches each activity here.
 */
package com.prinorex.app.ui

import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.data.CrashLog
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: a crash caught by the hook is offered once on the next launch and copied to the clipboard. */
@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun lastCrashIsOfferedOnceAndCopied() {
        val keep = Thread.getDefaultUncaughtExceptionHandler()
        // A no-op underneath, so anything the hook passes the exception on to does nothing.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            CrashLog.install(appContext)
            // The hook is called directly instead of by throwing, so no thread dies.
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Thread.currentThread(), IllegalStateException("seam tore"))
        } finally { Thread.setDefaultUncaughtExceptionHandler(keep) }

        val first = ActivityScenario.launch(MainActivity::class.java)
        compose.await("Word Seams crashed")
        compose.onNodeWithText("seam tore", substring = true).assertExists()
        compose.onNodeWithText("Copy").performClick()
        compose.onNodeWithText("Word Seams crashed").assertDoesNotExist()
        val clip = appContext.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("java.lang.IllegalStateException: seam tore"))
        // The first activity is closed before the second launch.
        first.close()

        ActivityScenario.launch(MainActivity::class.java)
        compose.await("Make my account")
        compose.onNodeWithText("Word Seams crashed").assertDoesNotExist()
    }
}
