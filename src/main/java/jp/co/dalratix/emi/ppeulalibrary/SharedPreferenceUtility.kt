/*
 * Wraps access to named SharedPreferences in helpers: an edit that runs a lambda on one editor and
 * then applies it, and index operators that write or read a value by key, choosing the typed put
 * or get method from the runtime type of the value or from the requested type.
 */
package jp.co.dalratix.emi.ppeulalibrary

import android.content.Context
import android.content.SharedPreferences

/*
  SharedPreferences read and write related extension function utilities
 */

object SharedPreferenceUtility {

    fun getNamedSharedPreferences(context: Context, name: String): SharedPreferences {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(name, 0)
    }

    inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        // apply is called only after the lambda returns, so every change it makes is applied
        // together and written to disk asynchronously.
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    // Set value to preference
    operator fun SharedPreferences.set(key: String, value: Any?) {
        // String? is matched first, so a null value of any type goes to putString.
        when (value) {
            is String? -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    // Obtain value from preference
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        return when (T::class) {
            // The reified type picks the getter; a missing key yields the default, or -1 or false
            // when none is given, so get<Int>("n") returns -1 for an absent key, while String
            // returns null.
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long  ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

}
