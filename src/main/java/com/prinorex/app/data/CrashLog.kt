package com.prinorex.app.data

import android.content.Context
import android.os.Build
import com.prinorex.app.BuildConfig

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * A one-screen crash trace: the default handler writes the stack to a file, and the next
 * launch can read it once. The handler writes to disk and steps out of the way, so the
 * previous handler still runs as before.
 */
object CrashLog {
    private const val FILE = "last_crash.txt"

    fun install(context: Context) {
        // The application context keeps the process-wide handler from holding an Activity.
        val app = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { save(app, thread, error) }
            previous?.uncaughtException(thread, error)
        }
    }

    private fun save(context: Context, thread: Thread, error: Throwable) {
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }.toString()
        val report = buildString {
            append("Crash report\n")
            append("app: v${BuildConfig.VERSION_CODE} (${BuildConfig.VERSION_NAME})\n")
            append("device: ${Build.MANUFACTURER} ${Build.MODEL}\n")
            append("android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
            append("thread: ${thread.name}\n\n")
            append(trace)
        }
        // Replaces any earlier report, so only the latest crash is kept.
        File(context.filesDir, FILE).writeText(report)
    }

    /** The last saved crash, once — it is erased as it is read. */
    fun consume(context: Context): String? {
        val file = File(context.filesDir, FILE)
        if (!file.exists()) return null
        val text = runCatching { file.readText() }.getOrNull()
        // Deleted even when reading failed, so an unreadable file is not offered again.
        runCatching { file.delete() }
        return text?.takeIf { it.isNotBlank() }
    }
}
