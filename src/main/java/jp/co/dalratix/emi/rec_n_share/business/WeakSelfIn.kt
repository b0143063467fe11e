/*
 * Holds its target weakly; self returns null once the target has been collected.
 */
package jp.co.dalratix.emi.rec_n_share.business

import java.lang.ref.WeakReference

/**
 * 対象を弱参照で保持する基底クラス
 */
abstract class WeakSelfIn<T>(p: T) {

	private val weak: WeakReference<T> = WeakReference(p)

	val self: T?
		get() = weak.get()
}
