package com.qualevex

import io.reactivex.disposables.Disposable

/**
 * T is in-only: the view only receives its presenter and never returns it.
 */
interface BaseView<in T> {

    /** Set the presenter for this view */
    fun setPresenter(presenter: T)

    fun showLoader()

    fun hideLoader()

    fun addDisposable(disposable: Disposable)

}
