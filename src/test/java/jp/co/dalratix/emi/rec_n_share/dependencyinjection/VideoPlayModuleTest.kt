/*
 * Resolves RecordPlayViewModel through Koin from a plain ComponentActivity, passing a take id and
 * a preview flag. Deleting through it must remove that take from ModelManager, which shows the
 * view model is bound to the take the id names.
 */
package jp.co.dalratix.emi.rec_n_share.dependencyinjection

import androidx.activity.ComponentActivity
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.viewModel.RecordPlayViewModel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayModuleTest {
    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun thePlayViewModelWorksOnTheTakeWhoseIdTheScreenPasses() {
        // Loads the stored models first so the new take joins them.
        ModelManager.unarchiveObjects()
        val take = RecordModel(isVideo = false, isNoBacking = true, trackCount = 1).apply { setSaved(true) }
        ModelManager.updateRecordModel(take)
        // setup runs the activity through create, start and resume, giving getStateViewModel a
        // live owner.
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // As VideoPlayActivity asks for it: take id, then preview flag
        val viewModel = screen.getStateViewModel<RecordPlayViewModel>(parameters = { parametersOf(take.mIdentifier, true) })
        viewModel.deleteModel()

        // recordModels is keyed by the take identifier, so the take's key must be gone.
        assertFalse(ModelManager.recordModels.containsKey(take.mIdentifier))
    }
}
