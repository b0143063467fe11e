package jp.co.dalratix.emi.rec_n_share.presenters.common

/**
 * Wraps a value sent through LiveData so that it is handled once.
 */
class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    /**
     * Returns the content on the first call only, and null after that.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content whether or not it has been handled.
     */
    fun peekContent(): T = content
}
