/*
 * Declares a Koin module that assembles the playback stack for one recording, and every definition
 * is a factory, so each request builds new instances. A caller-supplied id picks a RecordModel out
 * of ModelManager.recordModels, which RecordMediaPlayerModel wraps. RecordMediaPlayerControl pairs
 * a fresh SimpleExoPlayer with a progressive media source factory. RecordMediaPlayer joins the
 * model and control with a preview flag, and the view model entry hands that player to
 * RecordPlayViewModel.
 */
package jp.co.dalratix.emi.rec_n_share.dependencyinjection

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerControl
import jp.co.dalratix.emi.rec_n_share.presenters.common.AVPlayerModel
import jp.co.dalratix.emi.rec_n_share.presenters.common.RecordMediaPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.RecordMediaPlayerControl
import jp.co.dalratix.emi.rec_n_share.presenters.common.RecordMediaPlayerModel
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordPlayViewModel
import androidx.lifecycle.SavedStateHandle
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val videoPlayModule = module {

    factory<MediaSourceFactory> {
        // The user agent is built from the app's visible label, resolved through the package
        // manager.
        val userAgent = Util.getUserAgent(androidContext(), androidContext().applicationInfo.loadLabel(androidContext().packageManager).toString())
        val defaultDataSourceFactory = DefaultDataSourceFactory(androidContext(), userAgent)
        // Constant-bitrate seeking lets ExoPlayer seek approximately in constant-bitrate files
        // that carry no seek index.
        ProgressiveMediaSource.Factory(defaultDataSourceFactory, DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
    }
    factory<SimpleExoPlayer> { SimpleExoPlayer.Builder(androidContext()).build() }
    // The `!!` throws a NullPointerException when the id has no entry in the map, so callers must
    // pass an id that is already loaded.
    factory<RecordModel> { (selectedId:String) -> ModelManager.recordModels[selectedId]!! }
    factory<AVPlayerControl> {RecordMediaPlayerControl(get<SimpleExoPlayer>(), get<MediaSourceFactory>())}
    factory<AVPlayerModel> {(selectedId: String) -> RecordMediaPlayerModel(get<RecordModel>{parametersOf(selectedId)}) }
    // Parameters are positional, so the id must come first and the preview flag second.
    factory<AVPlayer> { (selectedId: String, previewOnly: Boolean) -> RecordMediaPlayer(get<AVPlayerModel>{parametersOf(selectedId)}, get<AVPlayerControl>(), previewOnly) }
    // Koin supplies the state handle by type; callers pass id, then preview flag.
    viewModel { params ->
        val savedStateHandle: SavedStateHandle = params.get()
        val selectedId: String = params.get(0)
        val previewOnly: Boolean = params.get(1)
        // Writing the id into the handle makes it readable later under "MODEL_KEY".
        savedStateHandle.set("MODEL_KEY", selectedId)
        RecordPlayViewModel( savedStateHandle, get<AVPlayer>{parametersOf(selectedId, previewOnly)})
    }
}
