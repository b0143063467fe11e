/*
 * Koin wiring for the recorded-song edit screen: the view model definition saves the model id,
 * resolves its RecordModel, wraps it once, and gets a new player from the factory around that
 * wrapper.
 */
package jp.co.dalratix.emi.rec_n_share.dependencyinjection

import androidx.lifecycle.SavedStateHandle
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.presenters.common.EditableRecordMediaPlayer
import jp.co.dalratix.emi.rec_n_share.presenters.common.EditableRecordMediaPlayerModel
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordedEditViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val recordedSongModule = module {
    // Each request builds a new player; its second argument is resolved by type.
    factory { (model: EditableRecordMediaPlayerModel) ->
        EditableRecordMediaPlayer(model, get())
    }
    // Koin supplies the state handle by type; callers pass the model id.
    viewModel { params ->
        val savedStateHandle: SavedStateHandle = params.get()
        // The id must be the first positional parameter.
        val modelId: String = params.get(0)
        savedStateHandle["MODEL_KEY"] = modelId
        val recordModel: RecordModel = get { parametersOf(modelId) }
        val recordMediaPlayerModel = EditableRecordMediaPlayerModel(recordModel)
        // The view model and player share this one wrapper instance.
        val recordMediaPlayer: EditableRecordMediaPlayer = get { parametersOf(recordMediaPlayerModel) }
        RecordedEditViewModel(savedStateHandle, recordMediaPlayerModel, recordMediaPlayer)
    }
}
