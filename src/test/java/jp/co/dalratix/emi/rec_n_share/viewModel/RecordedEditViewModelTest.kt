/*
 * Checks that RecordedEditViewModel writes its edits into the take on applyModelChanges, and that
 * it writes the music level for two-track takes only. The loop runs the same steps twice. The
 * first pass uses a one-track take without backing and the second a two-track take, each with its
 * own files, record and host activity.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import androidx.activity.ComponentActivity
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.Model.RecordModel
import jp.co.dalratix.emi.rec_n_share.business.WavFileWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordedEditViewModelTest {
    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun savingWritesTheEditsIntoTheTakeAndTheMusicOnesOnlyForTwoTracks() {
        for (tracks in 1..2) {
            val take = RecordModel(isVideo = false, isNoBacking = tracks == 1, trackCount = tracks)
            // A one-track take gets only its audio WAV. 4000 bytes of silence make 1000 stereo
            // frames.
            listOf(take.mAudioFileURL, take.mMusicFileURL).take(tracks).forEach {
                WavFileWriter(it).apply { write(ByteArray(4000)); close() }
            }
            take.mSongVolumeRatio = 0.5f
            ModelManager.updateRecordModel(take)
            // As the edit screen asks for it: the take id only
            val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            // The view model receives only the id, yet the assertions below read the take object
            // this test built.
            val viewModel = screen.getStateViewModel<RecordedEditViewModel>(parameters = { parametersOf(take.mIdentifier) })

            viewModel.trimStart = 0.25
            // A level of 60 becomes 0.6 in the take.
            viewModel.setAudioVolume(60, true, false)
            viewModel.setMusicVolume(140, true, false)
            // The edits mark the view model dirty before they are applied.
            assertTrue(viewModel.isDirty().value == true)
            viewModel.applyModelChanges()

            assertEquals(0.25, take.mTrimStart, 0.0)
            assertEquals(0.6f, take.mDrumVolumeRatio)
            // The music level is clamped to 100 %, and a one-track take keeps its stored 0.5.
            assertEquals(if (tracks == 2) 1f else 0.5f, take.mSongVolumeRatio)
        }
    }
}
