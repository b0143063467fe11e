package jp.co.dalratix.emi.rec_n_share.utilities

import android.util.Log

/**
 * The argument's class has an enclosingMethod only if it was declared inside a method; otherwise
 * "null" is logged.
 */
inline fun <reified T> T.traceFunction(any: Any, optionalMessage: String = "")  {
    Log.d(T::class.java.simpleName, any::class.java.enclosingMethod?.name + " " + optionalMessage)
}

inline fun <reified T> T.traceFunction(optionalMessage: String = "", any: () -> Unit)  {
    // Inlined into the caller, so the enclosing method of this object is the calling method
    val probe = object {}
    Log.d(T::class.java.simpleName, probe::class.java.enclosingMethod?.name + " " + optionalMessage)
}
