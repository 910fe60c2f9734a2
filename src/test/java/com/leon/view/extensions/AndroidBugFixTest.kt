/*
 * Tests two calls on AndroidBugFix: fix, which sets the WebView data directory suffix for a
 * secondary process and sets an Rx system property, and fixLauncherRun, which finishes a
 * launcher-started activity that sits above the task root. fixIn fakes the running-process list so
 * the current pid carries a chosen name, resets WebViewFactory's static suffix, runs fix, and
 * reads the suffix back. fixLauncherRun builds a real activity with the given intent and task-root
 * flag.
 */
package com.leon.view.extensions

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AndroidBugFixTest {

    /**
     * WebViewFactory is loaded by name so its private static suffix can be reset and read through
     * reflection.
     */
    private val webViewFactory = Class.forName("android.webkit.WebViewFactory")

    private fun fixIn(processName: String): String? {
        val context = RuntimeEnvironment.getApplication()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only one process is listed, and it carries this test's own pid, so a lookup of the
        // current process name by pid yields processName.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            this.processName = processName
        }))
        // fixIn runs twice in one test, so clearing the static field keeps the first run's suffix
        // from making the second run's null check pass or fail wrongly.
        ReflectionHelpers.setStaticField(webViewFactory, "sDataDirectorySuffix", null)
        AndroidBugFix.fix(context)
        return ReflectionHelpers.callStaticMethod(webViewFactory, "getDataDirectorySuffix")
    }

    @Test
    fun fixRunsEveryStepDespiteFailingOnes() {
        // Cleared first, so the check below shows that fix set the property rather than an earlier
        // run.
        System.clearProperty("rx2.purge-period-seconds")
        val packageName = RuntimeEnvironment.getApplication().packageName
        // java.lang.Daemons and mHiddenApiWarningShown are absent here: those steps fail and fix goes on.
        assertEquals("$packageName:remote1", fixIn("$packageName:remote"))
        assertEquals("3600", System.getProperty("rx2.purge-period-seconds"))
        // In the process named just the package, the suffix stays null; for example "pkg" gives
        // null while "pkg:remote" gives "pkg:remote1".
        assertNull(fixIn(packageName))
    }

    private fun fixLauncherRun(intent: Intent, taskRoot: Boolean): Pair<Boolean, Boolean> {
        val activity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
        shadowOf(activity).setIsTaskRoot(taskRoot)
        // with(AndroidBugFix) brings the member extension fixLauncherRun on Activity into scope;
        // the pair holds its result, then whether the activity is finishing.
        return with(AndroidBugFix) { activity.fixLauncherRun() } to activity.isFinishing
    }

    @Test
    fun fixLauncherRunFinishesOnlyLauncherEntryAboveTaskRoot() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        assertEquals(true to true, fixLauncherRun(launcher, taskRoot = false))
        assertEquals(false to false, fixLauncherRun(launcher, taskRoot = true))
        // Plain MAIN without the LAUNCHER category is left alone, and VIEW with LAUNCHER in the
        // next line is left alone too, so both the action and the category are needed.
        assertEquals(false to false, fixLauncherRun(Intent(Intent.ACTION_MAIN), taskRoot = false))
        assertEquals(false to false, fixLauncherRun(Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_LAUNCHER), taskRoot = false))
    }
}
