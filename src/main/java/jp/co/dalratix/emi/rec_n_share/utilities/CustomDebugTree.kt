/*
 * Timber debug tree that appends the calling app frame's file, line and method to every tag.
 */
package jp.co.dalratix.emi.rec_n_share.utilities

import timber.log.Timber

class CustomDebugTree : Timber.DebugTree() {
    /**
     * Only the text after the last $ is kept, so access$load shows as load.
     */
    override fun createStackElementTag(element: StackTraceElement): String? {
        return String.format(
            "(%s:%s) %s",
            element.fileName,
            element.lineNumber,
            element.methodName.split("$").last()
        )
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Frame 0 here is this log method itself, and frame 1 is the nearest app frame that called
        // into Timber; fewer than two matching frames throws.
        val stackTrace = Throwable().stackTrace.filter { it.className.contains("jp.co.dalratix.emi.rec_n_share") }

        if (stackTrace.size <= 1) {
            throw IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?")
        } else {
            super.log(priority, "$tag${createStackElementTag(stackTrace[1])}", message, t)
        }
    }
}
