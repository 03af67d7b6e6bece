/*
 * Checks the update check against the stub server and follows the installer's stages through a
 * download. `stages` attaches an unconfined watcher to the installer's stage flow before starting
 * it. It then blocks until a stage past Idle and Downloading appears, so each test gets the whole
 * recorded sequence, ending in NeedsPermission, Installing or Failed. The install permission is
 * set on the shadow package manager before `offered` fetches a version. In the granted case the
 * test then polls the shadow application for the intent the installer starts.
 */
package com.prinorex.app.data

import android.content.Intent
import com.prinorex.app.BuildConfig
import com.prinorex.app.StubRule
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 14 and 15: the hub's version check and the in-app download and install. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val stub = StubRule()
    /**
     * A getter, so stub.app is read at each use rather than once when the test class is
     * constructed.
     */
    private val app get() = stub.app

    /** Starts [version] and returns every stage up to the first past the download. The watcher is
     * unconfined, so it runs on the download's own thread as each stage is set and skips none. */
    private fun stages(version: RemoteVersion): List<UpdateStage> {
        val installer = UpdateInstaller(app)
        // Synchronized because the watcher appends on the download's thread while the test thread
        // reads the list.
        val seen = Collections.synchronizedList(mutableListOf<UpdateStage>())
        // Launched before start: an unconfined collector runs at once on this thread, so the first
        // value, Idle, is recorded before the download begins.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { installer.stage.collect { seen += it } }
        installer.start(version)
        // The ten-second limit turns a stalled download into a timeout failure rather than a hung
        // test.
        runBlocking { withTimeout(10_000) { installer.stage.first { it !is UpdateStage.Idle && it !is UpdateStage.Downloading } } }
        // Cancelled so that no later stage is appended to the list after it is returned.
        watch.cancel()
        return seen
    }

    /**
     * The !! throws if the server offers nothing newer; by default the stub offers StubRule.NEWER,
     * as the first test shows.
     */
    private fun offered() = runBlocking { UpdateChecker.check() }!!

    @Test
    fun checkAnswersOnlyANewerBuild() = runBlocking {
        val newer = StubRule.NEWER
        assertEquals(RemoteVersion(newer, "0.1.$newer", stub.server.hubUrl + "prinorex-$newer.apk"), UpdateChecker.check())
        // A code equal to the running build's gets no offer, and neither does any code while the
        // server is down: both give null, not an exception.
        stub.server.versionCode = BuildConfig.VERSION_CODE
        assertNull(UpdateChecker.check())
        stub.server.versionCode = newer
        stub.server.down = true
        assertNull(UpdateChecker.check())
    }

    @Test
    fun withoutTheInstallPermissionTheDownloadWaitsForIt() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val version = offered()
        val seen = stages(version)
        assertEquals(listOf(UpdateStage.Idle, UpdateStage.Downloading(0)), seen.take(2))
        assertEquals(listOf(UpdateStage.Downloading(100), UpdateStage.NeedsPermission(version)), seen.takeLast(2))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withThePermissionTheInstallerGetsTheApkThroughTheFileProvider() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(UpdateStage.Installing, stages(offered()).last())
        // the installer is started just after the stage is set, on the download's thread
        val intent = runBlocking {
            // Polls every 20 ms, because nextStartedActivity gives null until an activity has been
            // started.
            withTimeout(10_000) { var i: Intent? = null; while (i == null) { delay(20); i = shadowOf(app).nextStartedActivity }; i }
        }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.prinorex.app.updates/updates/update.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aFailedDownloadEndsInFailed() {
        // A file the hub does not have, so the download meets a 404.
        val seen = stages(RemoteVersion(StubRule.NEWER, "0.1.x", stub.server.hubUrl + "missing.apk"))
        assertEquals(UpdateStage.Failed("The download failed: error 404."), seen.last())
    }
}
