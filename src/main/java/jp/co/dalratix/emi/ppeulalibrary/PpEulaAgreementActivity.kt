/*
 * Runs a consent screen that asks the user to agree to an EULA and a privacy policy given as URLs,
 * and records each agreed URL in a named preferences file. The caller first calls
 * prepareAgreements, which stores the locale and both URLs in companion fields only when
 * shouldShowAgreements finds one of them not yet recorded. The activity then wraps its base
 * context in that locale and builds linked text from the fields. Ticking both check boxes reveals
 * the next button, whose click adds the URLs to the stored sets and finishes with RESULT_OK. clear
 * wipes the file so every URL counts as new again.
 */
package jp.co.dalratix.emi.ppeulalibrary

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import jp.co.dalratix.emi.ppeulalibrary.SharedPreferenceUtility.edit
import java.util.Locale

/**
 * Agreement activity.
 *
 * Shows the EULA and Privacy Policy via links and, once both are agreed to, saves their
 * current URLs to the [SharedPreferences].
 *
 * Pass locale to [Context]
 *
 * Show Agreements (EULA + Privacy Policy)
 */
class PpEulaAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreements)

        // The URLs come from the companion fields, which prepareAgreements sets before this
        // activity starts; a new process restores them from the saved state.
        savedInstanceState?.let {
            // getString falls back to the current companion value when the key is absent, so a
            // bundle without the key leaves the field unchanged.
            eulaUrl = it.getString("eulaUrl", eulaUrl)
            privacyUrl = it.getString("privacyUrl", privacyUrl)
        }
        configureUI(eulaUrl, privacyUrl)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved here because a restarted process starts with empty companion URLs, and onCreate
        // reads these keys back.
        outState.putString("eulaUrl", eulaUrl)
        outState.putString("privacyUrl", privacyUrl)
    }

    override fun onBackPressed() {
        // Back press is ignored
    }

    override fun onStart() {
        super.onStart()

        // After a 100 ms delay, the privacy policy views and the EULA agreement label take the
        // pixel sizes of their EULA counterparts, so both sections match the size the layout gave
        // the EULA views; textSize is in pixels, hence COMPLEX_UNIT_PX.
        Handler().postDelayed({

            findViewById<TextView>(R.id.textView_eula_i_agree)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, findViewById<TextView>(R.id.textView_eula_link).textSize)
            findViewById<TextView>(R.id.textView_pp_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, findViewById<TextView>(R.id.textView_eula_title).textSize)
            findViewById<TextView>(R.id.textView_pp_link)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, findViewById<TextView>(R.id.textView_eula_link).textSize)
            // Runs after the EULA label was resized two steps earlier, so this copies the size
            // just set from the EULA link.
            findViewById<TextView>(R.id.textView_pp_i_agree)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, findViewById<TextView>(R.id.textView_eula_i_agree).textSize)

            }, 100)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Support localises EULA page
        if(Build.VERSION.SDK_INT > 25 && newBase != null)
            // The locale is applied only above API 25; wrapContext throws below 24, and this check
            // keeps that branch from being reached.
            super.attachBaseContext(wrapContext(newBase, locale))
        else
            super.attachBaseContext(newBase)
    }

    private fun configureUI(eulaUrl: String, privacyUrl: String) {

        // When both URLs are already recorded, the activity reports RESULT_CANCELED to its caller
        // and finishes.
        if (!shouldShowAgreements(this, eulaUrl, privacyUrl)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // EULA
        val eulaText = getString(R.string.sla_body, eulaUrl)
        val eula_link = findViewById<TextView>(R.id.textView_eula_link)
        // sla_body takes the URL as a format argument, and parsing the result as HTML turns it
        // into a link that LinkMovementMethod makes clickable.
        eula_link.text = HtmlCompat.fromHtml(eulaText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.textView_eula_link).movementMethod = LinkMovementMethod.getInstance()

        // Privacy Policy
        val privacyText = getString(R.string.pp_body, privacyUrl)
        val privacyLink = findViewById<TextView>(R.id.textView_pp_link)
        privacyLink.text = HtmlCompat.fromHtml(privacyText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.textView_pp_link).movementMethod = LinkMovementMethod.getInstance()

        // Agreement buttons
        findViewById<CheckBox>(R.id.checkBox_eula).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.button_next).visibility =
                    if (isChecked && findViewById<CheckBox>(R.id.checkBox_pp).isChecked)
                        // The next button is shown only while both boxes are ticked; each listener
                        // gets its own state as isChecked and reads the other box directly.
                        View.VISIBLE
                    else
                        View.INVISIBLE
        }

        findViewById<CheckBox>(R.id.checkBox_pp).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.button_next).visibility =
                    if (isChecked && findViewById<CheckBox>(R.id.checkBox_eula).isChecked)
                        View.VISIBLE
                    else
                        View.INVISIBLE
        }

        // next button
        findViewById<Button>(R.id.button_next).setOnClickListener {
            // Both boxes are checked again here because the button is only hidden, never disabled.
            if (findViewById<CheckBox>(R.id.checkBox_eula).isChecked &&
                  findViewById<CheckBox>(R.id.checkBox_pp).isChecked)
            {
                val sharedPreferences = SharedPreferenceUtility.getNamedSharedPreferences(this, PREFERENCE_NAME)
                // Copies into a new HashSet because the set returned by getStringSet must not be
                // modified; adding a URL that is already present leaves the set unchanged.
                val eulaSet = HashSet<String>(sharedPreferences.getStringSet(PREFERENCE_KEY_EULA_SET, HashSet<String>()))
                val privacySet = HashSet<String>(sharedPreferences.getStringSet(PREFERENCE_KEY_PP_SET, HashSet<String>()))
                eulaSet.add(eulaUrl)
                privacySet.add(privacyUrl)
                // Each edit call ends in its own apply, so the two sets are written as two
                // separate asynchronous updates.
                sharedPreferences.edit { it.putStringSet(PREFERENCE_KEY_EULA_SET, eulaSet) }
                sharedPreferences.edit { it.putStringSet(PREFERENCE_KEY_PP_SET, privacySet) }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Builds a context whose configuration uses newLocale and also makes it the process default
     * LocaleList; configuration is the object from ctx.resources itself, so it is changed in place
     * before createConfigurationContext is called.
     */
    private fun wrapContext(ctx: Context, newLocale: Locale): ContextWrapper {
        val context: Context
        val resources: Resources = ctx.resources
        val configuration: Configuration = resources.configuration

        if(Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(newLocale)

            val localeList = LocaleList(newLocale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)

            context = ctx.createConfigurationContext(configuration)

        } else {
            throw RuntimeException("Unsupported build version= " + Build.VERSION.SDK_INT)
        }

        return ContextWrapper(context)
    }

    // Agreement check and validate setting
    companion object {

        private const val TAG = "PpEulaAgreementActivity"

        // to passing locale; a new process, which attaches before any saved state is read,
        // starts from the device's, as the app passes
        private var locale: Locale = Locale.getDefault()

        /**
         * Empty until prepareAgreements or restored saved state sets them; configureUI formats
         * whatever value they hold.
         */
        private var eulaUrl: String = ""
        private var privacyUrl: String = ""

        // to checking inputs and on SharedPreferences
        @Suppress("unused")
        const val REQUEST_AGREEMENTS = 1000
        /**
         * The file keeps two string sets holding every URL ever agreed to, one per document.
         */
        const val PREFERENCE_NAME = "Eula_Privacy_Policy_Consent"
        const val PREFERENCE_KEY_EULA_SET = "eula_set"
        const val PREFERENCE_KEY_PP_SET = "privacy_set"

        // Prepare for starting PpEulaAgreementActivity
        fun prepareAgreements(ctx: Context, locale: Locale,
                              eulaUrl: String, privacyUrl: String): Boolean {

            // The fields are written only when agreements are needed, and the returned Boolean
            // tells the caller whether to start the activity.
            if (shouldShowAgreements(ctx, eulaUrl, privacyUrl)) {
                PpEulaAgreementActivity.locale = locale
                PpEulaAgreementActivity.eulaUrl = eulaUrl
                PpEulaAgreementActivity.privacyUrl = privacyUrl
                return true
            }

            return false
        }

        // to determine whether to show agreements
        fun shouldShowAgreements(ctx: Context, eulaUrl: String, privacyUrl: String): Boolean {

            val sharedPreferences = SharedPreferenceUtility.getNamedSharedPreferences(ctx, PREFERENCE_NAME)

            // A null default lets a missing key be told apart, and it is handled together with an
            // empty set below.
            val eulaSet = sharedPreferences.getStringSet(PREFERENCE_KEY_EULA_SET, null)
            val privacySet = sharedPreferences.getStringSet(PREFERENCE_KEY_PP_SET, null)

            // If nothing is recorded for either document, agreements are always required.
            if (eulaSet.isNullOrEmpty() || privacySet.isNullOrEmpty()) {
                return true
            }

            // if either the EULA or privacy policy has changed, we must show agreements
            val eulaValid = eulaSet.contains(eulaUrl)
            val privacyValid = privacySet.contains(privacyUrl)

            if (eulaValid && privacyValid) {
                return false
            }

            return true
        }

        fun clear(ctx: Context) {

            // clear preferences
            val sharedPreferences = SharedPreferenceUtility.getNamedSharedPreferences(ctx, PREFERENCE_NAME)
            // Removes both sets, so shouldShowAgreements returns true for any URLs afterwards.
            sharedPreferences.edit().clear().apply()
        }

    }
}
