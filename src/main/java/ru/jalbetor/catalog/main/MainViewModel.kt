/*
 * Loads the main screen data on the IO dispatcher and exposes it to observers as a State stream
 * through mainState. The interactor result becomes either content or an error. No loading state is
 * posted before the request.
 */
package ru.jalbetor.catalog.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalbetor.catalog.interactors.GetMainScreenAnswerInteractor
import ru.jalbetor.catalog.model.MainScreenAnswer
import ru.jalbetor.catalog.utils.CoroutineResult
import ru.jalbetor.catalog.utils.State
import ru.jalbetor.catalog.utils.postError
import ru.jalbetor.catalog.utils.postContent

class MainViewModel(
    private val getMainScreenAnswerInteractor: GetMainScreenAnswerInteractor
) : ViewModel() {

    private val _mainState = MutableLiveData<State<MainScreenAnswer>>()
    val mainState: LiveData<State<MainScreenAnswer>> get() = _mainState

    /**
     * Each call starts a new coroutine in viewModelScope, which is cancelled when the ViewModel is
     * cleared. Repeated calls can run at the same time.
     */
    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = getMainScreenAnswerInteractor.invoke()) {
                is CoroutineResult.Failure -> _mainState.postError(result.value)
                is CoroutineResult.Success -> {
                    val data = result.value
                    // A successful result with null data is still reported as an error, using a
                    // bare Throwable with no message.
                    if (data != null) {
                        _mainState.postContent(data)
                    } else {
                        _mainState.postError(Throwable())
                    }
                }
            }
        }
    }
}
