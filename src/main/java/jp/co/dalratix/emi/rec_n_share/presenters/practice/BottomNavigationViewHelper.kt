/*
 * Declares an empty singleton with no members or behaviour.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

object BottomNavigationViewHelper
