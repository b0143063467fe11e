/*
 * Exposes ModelManager's shared practice-mode flag as LiveData and holds the selected tab position
 * for the UI. Changes go out through togglePracticeMode into ModelManager. They reach
 * isPracticeMode only when the registered property callback fires and copies the flag back, so
 * this LiveData follows every writer of the global flag. The callback is registered in init and
 * removed in onCleared, so ModelManager does not keep this ViewModel after it is cleared.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.viewmodel

import android.util.Log

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import jp.co.dalratix.emi.rec_n_share.Model.ModelManager
import jp.co.dalratix.emi.rec_n_share.utilities.setProperty

class MainViewModel : ViewModel() {
  val currentName by lazy { MutableLiveData<String>() }


  val isPracticeMode: MutableLiveData<Boolean> = MutableLiveData()
  private val selectedTabPosition: MutableLiveData<Int> = MutableLiveData()

  /**
   * Ignores sender and re-reads ModelManager.isPracticeMode directly.
   */
  private val practiceModeCallback = object : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
      onPracticeModeChanged(ModelManager.isPracticeMode)
    }
  }

  init {
    // Seeded synchronously so observers see the current flag before any change arrives.
    isPracticeMode.value = ModelManager.isPracticeMode.get()
    selectedTabPosition.value = 0
    ModelManager.isPracticeMode.addOnPropertyChangedCallback(practiceModeCallback)
    Log.d(this::class.java.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "Created!")
  }

  fun togglePracticeMode(isPracticing: Boolean){
    // The anonymous object's enclosing method supplies the method name for the log line.
    Log.d(MainViewModel::class.java.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "$isPracticing")
    ModelManager.isPracticeMode.set(isPracticing)
  }

  fun onPracticeMode(): LiveData<Boolean>{
    return isPracticeMode
  }

  fun selectTabPosition(position: Int) {
    Log.d(MainViewModel::class.java.simpleName, object {}.javaClass.enclosingMethod?.name + " " + "$position")
    selectedTabPosition.value = position
  }

  fun onSelectPosition(): LiveData<Int> {
    return selectedTabPosition
  }

  fun currentTab(): Int? {
    return selectedTabPosition.value
  }

  override fun onCleared() {
    ModelManager.isPracticeMode.removeOnPropertyChangedCallback(practiceModeCallback)
    super.onCleared()
  }

  /* Called when the practice mode flag of ModelManager changes */
  private fun onPracticeModeChanged(observable: ObservableBoolean){
    isPracticeMode.setProperty(observable.get())
  }

}
