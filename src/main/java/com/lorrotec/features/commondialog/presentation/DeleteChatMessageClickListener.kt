/*
 * Callback contract for the two delete choices offered by DeleteChatMessageDialog.
 */
package com.lorrotec.features.commondialog.presentation

interface DeleteChatMessageClickListener {
    fun onSingleDeleteClick()
    fun onBothDeleteClick()
}
