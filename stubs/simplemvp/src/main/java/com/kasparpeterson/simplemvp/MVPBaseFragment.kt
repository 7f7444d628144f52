// Stand-in for the SimpleMVP library (com.kasparpeterson.simplemvp), written from this app's callers.
package com.kasparpeterson.simplemvp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Creates its presenter with the fragment and attaches the fragment's view to it once the view
 * exists; the view is detached with the view and the presenter destroyed with the fragment.
 */
abstract class MVPBaseFragment<P : MVPBasePresenter<V>, V : MVPBaseView> : Fragment() {

    lateinit var presenter: P
        private set

    abstract fun createPresenter(): P
    abstract fun getFragmentView(): V

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(getFragmentView())
        presenter.onViewAttached()
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
