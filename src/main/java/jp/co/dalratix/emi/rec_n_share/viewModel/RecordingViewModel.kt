/*
 * Mirrors shared recording flags held in ModelManager into LiveData fields for the UI, and writes
 * user changes back to ModelManager. The init block seeds each LiveData from the current
 * ModelManager values, then registers a property callback on each source, so later changes flow in
 * through the private handlers. The public setters only write to ModelManager, and the LiveData
 * update arrives back through those callbacks. onCleared unregisters every callback that init
 * registered.
 */
package jp.co.dalratix.emi.rec_n_share.viewModel

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import jp.co.dalratix.emi.rec_n_share.utilities.addOnPropertyChanged
import jp.co.dalratix.emi.rec_n_share.utilities.setProperty

/**
 * Handles recording state management
 */
class RecordingViewModel : ViewModel() {
    var isCameraOn = MutableLiveData<Boolean>()
    var isClickEnabled = MutableLiveData<Boolean>()
    var isClickShifted = MutableLiveData<Boolean>()
    var instrumentTrackMode = MutableLiveData<ModelManager.TrackMode>()
    val isPracticeMode: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Holds 1 when appModel.mInCamera is true and 0 otherwise. It is set in init and in
     * onCameraButtonTapped, and no callback updates it.
     */
    var cameraIDInt: Int = 0
    /**
     * Each pair keeps the observable together with the callback registered on it, so onCleared can
     * remove exactly that callback from that source.
     */
    private val callbacks: List<Pair<Observable, Observable.OnPropertyChangedCallback>>

    /**
     * Values are seeded before the callbacks are registered, so observers start from the current
     * state rather than waiting for the first change.
     */
    init {
        isCameraOn.value = ModelManager.isCameraOn.get()
        isClickEnabled.value = ModelManager.isClickEnabled.get()
        isClickShifted.value = ModelManager.isClickShifted.get()
        instrumentTrackMode.value = ModelManager.instrumentTrackMode
        cameraIDInt = if (ModelManager.appModel.mInCamera) 1 else 0
        callbacks = listOf(
            ModelManager.isPracticeMode to ModelManager.isPracticeMode.addOnPropertyChanged(this::onPracticeModeChanged),
            ModelManager.isCameraOn to ModelManager.isCameraOn.addOnPropertyChanged(this::onCameraStateChanged),
            ModelManager.isClickEnabled to ModelManager.isClickEnabled.addOnPropertyChanged(this::onClickStateChanged),
            ModelManager.isClickShifted to ModelManager.isClickShifted.addOnPropertyChanged(this::onClickShitStateChanged),
            ModelManager to ModelManager.addOnPropertyChanged(this::onTrackModeChanged, 1))
    }

    /**
     * ModelManager is shared and outlives this view model, so callbacks left registered would keep
     * calling into a cleared instance.
     */
    override fun onCleared() {
        callbacks.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        super.onCleared()
    }

    /**
     * Flips mInCamera and then recomputes the index. For example, false becomes true and
     * cameraIDInt becomes 1.
     */
    fun onCameraButtonTapped() {
        BaseActivity.setLockTouchUILong()
        ModelManager.appModel.mInCamera = !ModelManager.appModel.mInCamera
        cameraIDInt = if (ModelManager.appModel.mInCamera) 1 else 0
    }

    fun onBackToPracticeTapped() {
        BaseActivity.setLockTouchUILong()
        backToPractice()
    }

    fun backToPractice() {
        ModelManager.isPracticeMode.set(true)
    }

    /**
     * Writes only to the shared model. isCameraOn here changes when the onCameraStateChanged
     * callback fires.
     */
    fun switchCamera(isOn: Boolean) {
        ModelManager.isCameraOn.set(isOn)
    }

    fun switchClick(isOn: Boolean) {
        ModelManager.isClickEnabled.set(isOn)
    }

    fun shiftClick(isShifted: Boolean) {
        ModelManager.isClickShifted.set(isShifted)
    }
    private fun onPracticeModeChanged(observable: ObservableBoolean) {
        isPracticeMode.setProperty(observable.get())
    }

    private fun onClickStateChanged(observable: ObservableBoolean) {
        isClickEnabled.setProperty(observable.get())
    }

    private fun onClickShitStateChanged(observable: ObservableBoolean) {
        isClickShifted.setProperty(observable.get())
    }

    private fun onCameraStateChanged(observable: ObservableBoolean) {
        isCameraOn.setProperty(observable.get())
    }

    /**
     * The callback is registered on ModelManager itself, so the mode is read from it again rather
     * than taken from a single field.
     */
    private fun onTrackModeChanged(observable: ModelManager) {
        instrumentTrackMode.setProperty(observable.instrumentTrackMode)
    }
}
