/*
 * Runs the given tick action on every click, ignoring which view was clicked.
 */
package com.qualevex.dashboard

import android.view.View

internal class ProfileSettingsTickClickListener(
        private val onClickListener: ShowProfileSettingsTickAction
) : View.OnClickListener {

    override fun onClick(view: View) = onClickListener()
}
