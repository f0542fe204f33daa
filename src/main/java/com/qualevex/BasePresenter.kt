/*
 * Presenter contract with one method, start, that every presenter must implement.
 */
package com.qualevex

interface BasePresenter{

    fun start()

}
