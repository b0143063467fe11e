/*
 * Supplies the opening screen's ViewPager with three fixed pages and keeps page counters and
 * "animation already played" flags in a process-wide object that the page fragments read. Building
 * an adapter resets that object. getItem builds a fresh fragment for each index, and getPageTitle
 * bumps a counter as a side effect. destroyAllItem fetches each page by index and then removes it
 * from its fragment manager.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.openingAnimation

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class MyFragmentStatePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * A singleton: every adapter instance and the page fragments share these same fields, so their
     * values outlive any one adapter.
     */
    object item {
        // フラグメントの数 (volatile: the pages' background tasks wait on it)
        @Volatile var itemCount : Int = 0
        // フラグメントの表示位置
        var itemPosition : Int = 0
        // フラグメントの表示位置二番目を超えたかどうかのフラグ
        var secondPosition = false
        // 各アニメーション再生済みフラグ
        var animation1 = false
        var animation2 = false
        var animation3 = false
    }

    /**
     * Because the flags are shared, each new adapter sets animation1 back to false, so the first
     * page plays its slide-in again.
     */
    init {
        // フラグメントマネージャを使用して、フラグメントアダプタのインスタンスを生成 (フラグメントマネージャは親Activityから渡される)
        // 対象のフラグメントの表示位置を0初期化
        item.itemPosition = 0
        // フラグメントの数0初期化
        item.itemCount = 0
        // フラグメント表示位置二番目をこえたかどうかを判断する初期化
        item.secondPosition = false
        // 各アニメーション再生済みフラグ
        item.animation1 = false
        item.animation2 = false
        item.animation3 = false
    }

    /** このアダプタが管理しているフラグメントの数を返す */
    override fun getCount(): Int {
        return 3
    }

    /** 引数のposition（id）で指定したフラグメントを返す */
    override fun getItem(position: Int): Fragment {
        // Indexes 0 and 1 map to the first two pages, and any other index, including out-of-range
        // ones, yields the third.
        when (position) {
            0 -> {
                return OpeningAnimation1Fragment()
            }
            1 -> {
                return OpeningAnimation2Fragment()
            }
            else -> {
                return OpeningAnimation3Fragment()
            }
        }
    }

    /** タブの見出しを設定する */
    override fun getPageTitle(position: Int): CharSequence {
        // The counter rises once per call while secondPosition is false, so it counts how often
        // the pager asks for titles, not how many pages there are.
        if (!item.secondPosition) {
            // フラグメントの数加算
            item.itemCount++
        }

        // タブ見出しの文字列を生成し、返り値とする
        return ""
    }

    /** すべてのインスタンス化されたフラグメントを破棄する */
    @Suppress("DEPRECATION")
    fun destroyAllItem(pager: ViewPager) {
        // フラグメントのインスタンス数の最後のIDを指定
        val end = count - 1

        // フラグメントのIDの範囲を指定
        for (idx in 0..end) {
            try {
                // instantiateItem returns the page's existing fragment or creates one, so
                // destroyItem has an object to remove. Any exception is dropped and the loop goes
                // on to the next index.
                val obj = pager.let { instantiateItem(it, idx) }
                pager.let { destroyItem(it, idx, obj) }
            } catch (e: Exception) {}
        }
    }

    /** 指定されたフラグメントを破棄する */
    @Suppress("DEPRECATION")
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // 親クラスの処理
        super.destroyItem(container, position, obj)
        // 型をフラグメントに変換
        val fragment = obj as Fragment
        // フラグメントマネージャを取得
        val manager = fragment.fragmentManager
        // フラグメントトランザクションを開始させる
        val transaction = manager!!.beginTransaction()

        // フラグメントを取り除く
        transaction.remove(fragment)
        // トランザクションを確定する(onDestroy()が呼ばれる)
        transaction.commit()
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
        // it destroys the pages and calls getItem again.
        return PagerAdapter.POSITION_NONE
    }
}
