/*
 * Groups process-wide startup workarounds. fix runs four private steps in a fixed order: it sets
 * an RxJava system property, stops the finalizer watchdog through reflection, gives WebView a
 * per-process data directory suffix, and on Android P and later sets a hidden ActivityThread
 * field. Each step that can fail catches its own exceptions, so one failure never stops the
 * others. fixLauncherRun is a separate Activity extension that fix does not call.
 */
package com.leon.view.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebView

/**
 * 解决系统BUG集合
 */
object AndroidBugFix {

    /**
     * Call this once per process and early, because WebView.setDataDirectorySuffix only works
     * before any WebView is created in that process.
     */
    fun fix(context: Context) {
        fixRxJavaSchedulerPoolFactory()
        fixTimeoutException()
        fixWebView(context)
        closeAndroidPDialog()
    }

    /**
     * A true result means finish() has already been called, so the caller should skip the rest of
     * its setup. A false result leaves the activity untouched.
     */
    fun Activity.fixLauncherRun(): Boolean {
        if (!isTaskRoot &&                        // Main Activity在Task中有别的Activity(用户point而非launch进入）
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) && // 当前Intent是launch
            Intent.ACTION_MAIN.equals(intent.action, true) // 启动的Activity是Main）
        ) {
            finish()
            return true
        }
        return false
    }

    // RxJava 调度线程池的清理周期设为3600秒
    private fun fixRxJavaSchedulerPoolFactory() {
        System.setProperty("rx2.purge-period-seconds", "3600")
    }

    // 解决FinalizerWatchdogDaemon TimeoutException
    private fun fixTimeoutException() {
        try {
            // Looks up the nested watchdog class by name, then calls the stop method declared on
            // its superclass against the static INSTANCE object. A missing class, method or field
            // lands in the catch and is only printed.
            val clazz = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            val stop = clazz.superclass!!.getDeclaredMethod("stop").apply {
                isAccessible = true
            }
            val thiz = clazz.getDeclaredField("INSTANCE").apply {
                isAccessible = true
            }.get(null)
            stop.invoke(thiz)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun fixWebView(context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val packageName = context.packageName
                var processName: String? = null
                // Picks the running process whose pid equals this one. If none matches,
                // processName stays null and no suffix is set.
                for (processInfo in am.runningAppProcesses) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        processName = processInfo.processName
                        break
                    }
                }
                // 针对webview多进程的处理：
                // 如果要启用多进程使用webview 必须要这个配置 不可每个进程都默认是主进程 否则再别的进程中使用到webview时候会有异常
                // java.lang.RuntimeException: Using WebView from more than one process at once with the same data directory is not supported
                if (!processName.isNullOrEmpty() && processName != packageName) {
                    // Only non-main processes get a suffix, made of the process name plus "1". For
                    // example, process "com.example.app:web" gets the suffix
                    // "com.example.app:web1", while the main process keeps the default directory.
                    WebView.setDataDirectorySuffix("${processName}1")
                }
            }
        } catch (e: Exception) {
            // 异常处理 防止可能的异常影响正常业务流程
        }
    }

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    private fun closeAndroidPDialog() {
        // Android P is the first release with these reflection targets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val clazz = Class.forName("android.content.pm.PackageParser\$Package")
                val constructor = clazz.getDeclaredConstructor(String::class.java)
                constructor.isAccessible = true
            } catch (e: Exception) {
                // ignore
                e.printStackTrace()
            }

            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                val methodCurrentActivityThread =
                    activityThread.getDeclaredMethod("currentActivityThread")
                methodCurrentActivityThread.isAccessible = true
                val currentActivityThread = methodCurrentActivityThread.invoke(null)

                // Sets this field to true on the instance returned by currentActivityThread. As in
                // the block above, any reflection failure is printed and ignored.
                val mHiddenApiWarningShown = activityThread.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                mHiddenApiWarningShown.setBoolean(currentActivityThread, true)
            } catch (e: Exception) {
                // ignore
                e.printStackTrace()
            }
        }
    }
}
