/*
 * Draws the waveform of the first recently played song: before each draw it copies that song's
 * normalized origin and width from its music model into the base view, and draws nothing when no
 * model is found.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.view

import android.content.Context
import android.graphics.Canvas
import android.util.Log

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager

class AnalysisWaveformView(context: Context) : waveformModelView(context) {
    override fun onDraw(canvas: Canvas) {
        val musicModel = ModelManager.getMusicModel(
            ModelManager.appModel.recentSongs[0]!!.identifier
        )
        if (musicModel != null) {
            Log.d("AnalysisWaveformView", "width " + width)
            normalizedOrigin = musicModel.mWaveformModel!!.normalizedOrigin
            normalizedWidth = musicModel.mWaveformModel!!.normalizedWidth

            super.onDraw(canvas)
        }
    }
}
