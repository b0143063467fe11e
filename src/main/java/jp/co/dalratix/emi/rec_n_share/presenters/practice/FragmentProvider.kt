/*
 * Function object that returns the same fragment it was constructed with, on every call.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

import androidx.fragment.app.Fragment

private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
