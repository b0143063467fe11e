/*
 * Exposes whether user data sharing is on, derived from an opt-out flag kept in the default shared
 * preferences. The LiveData starts as the inverse of that flag, with a missing flag read as false
 * so sharing begins on. Writes made through optOutUserDataSharing reach the registered listener,
 * which pushes the new state to both opt-outs and to the LiveData.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.dalratix.emi.rec_n_share.AdjustManager
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.business.FirebaseAnalyticsWrapper
import jp.co.dalratix.emi.rec_n_share.utilities.setProperty
import jp.co.dalratix.emi.rec_n_share.utilities.traceFunction

class OptOutViewModel : ViewModel() {
    private val userPrefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(RecnShare.applicationContext())
    }

    companion object {
        const val TRACKING_OPT_OUT_PREF_KEY = "OptOut"
    }

    /**
     * Seeded at construction, which is the first use of the lazy preferences: for example, a
     * stored true gives false here.
     */
    private val isUserDataSharingEnabled = MutableLiveData<Boolean>().apply {
        value = !userPrefs.getBoolean(TRACKING_OPT_OUT_PREF_KEY, false)
    }

    val userDataSharingEnabled: LiveData<Boolean> = isUserDataSharingEnabled

    // Runs on every write to the key, including from optOutUserDataSharing, so both opt-outs
    // and the LiveData follow the stored value. Held here: preferences keep listeners weakly.
    private val optOutListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if(key == TRACKING_OPT_OUT_PREF_KEY) {
                val state = sharedPreferences.getBoolean(key, false)
                FirebaseAnalyticsWrapper.setOptOut(state)
                AdjustManager.setOptOut(state)
                isUserDataSharingEnabled.setProperty(!state)
                traceFunction({}, "User Data Sharing Opt Out: $state")
            }
        }

    init {
        userPrefs.registerOnSharedPreferenceChangeListener(optOutListener)
    }

    /**
     * Stores the inverse of state using apply rather than commit, so passing true writes false and
     * the listener then reports sharing as enabled.
     */
    fun optOutUserDataSharing(state: Boolean) = userPrefs.edit(commit = false) {
        putBoolean(TRACKING_OPT_OUT_PREF_KEY, !state)
    }
}
