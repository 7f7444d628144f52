// Stand-in for the SimpleMVP library (com.kasparpeterson.simplemvp), written from this app's callers.
package com.kasparpeterson.simplemvp

/**
 * Holds the attached view; actions sent through onView run only while a view is attached.
 */
abstract class MVPBasePresenter<V : MVPBaseView> {

    fun interface ViewAction<V> {
        fun onAction(view: V)
    }

    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    protected fun onView(action: ViewAction<V>) {
        view?.let { action.onAction(it) }
    }

    open fun onViewAttached() {}

    open fun onDestroy() {}
}
