/*
 * Polls the system every 500 ms for processes in the not-responding error state and, when one
 * belongs to this app's uid, saves a report holding the main thread's stack. start schedules
 * checkRunnable on a single-thread scheduler; each run calls runCheck, which gets the
 * ActivityManager and passes it to checkProcessErrors. lastReportedError is kept between runs so
 * the same stack is not saved twice in a row. Every entry point first asks CrashGuard whether this
 * class is crashing and returns at once if it is.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import core.AppEnvironment
import crashguard.CrashGuard
import instrument.InstrumentReport
import instrument.ThreadInspector
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrDetector {

    private val myUid: Int = Process.myUid()
    /**
     * Scheduled runs happen one at a time on this one thread, but checkProcessErrors is public, so
     * a direct caller runs it on its own thread.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private var lastReportedError = ""
    private val checkRunnable = Runnable { runCheck() }

    private fun runCheck() {
        if (CrashGuard.isCrashing(AnrDetector::class.java)) {
            return
        }
        try {
            checkProcessErrors(AppEnvironment.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        }
        catch (uhOh: Exception) {
            // failures while reaching the activity service are ignored
        }catch (th: Throwable) {
            CrashGuard.handleThrowable(th, AnrDetector::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(manager: ActivityManager?) {
        if (CrashGuard.isCrashing(AnrDetector::class.java)) {
            return
        }
        if (manager != null) {
            try {
                val processErrors = manager.processesInErrorState
                if (processErrors != null) {
                    for (process in processErrors) {
                        // Entries with another condition, or with a uid other than this process's
                        // uid, are skipped.
                        if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && process.uid == myUid) {
                            val mainThread = Looper.getMainLooper().thread
                            val stack = ThreadInspector.getStackTrace(mainThread)
                            // A main thread stuck at the same point across several 500 ms polls
                            // gives the same stack, so only one report is saved for it.
                            if (stack != lastReportedError && ThreadInspector.isReportable(mainThread)) {
                                lastReportedError = stack
                                InstrumentReport.Builder.build(process.shortMsg, stack).save()
                            }
                        }
                    }
                }
            } catch (th: Throwable) {
                CrashGuard.handleThrowable(th, AnrDetector::class.java)
            }
        }
    }

    @JvmStatic
    fun start() {
        if (CrashGuard.isCrashing(AnrDetector::class.java)) {
            return
        }

        try {
            scheduler.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(th, AnrDetector::class.java)
        }
    }
}
