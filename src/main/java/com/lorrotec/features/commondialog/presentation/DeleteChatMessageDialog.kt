/*
 * Modal dialog that asks how to delete a chat message and reports the choice to a
 * DeleteChatMessageClickListener. getInstance stores the header text and listener, onCreateView
 * inflates the layout, and initView shows the header and wires the three text buttons to onClick.
 * onClick forwards the single or for-all choice to the listener and then dismisses the dialog.
 */
package com.lorrotec.features.commondialog.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.qualevex.R
import com.qualevex.utils.AppCustomTextView

@SuppressLint("ValidFragment")
class DeleteChatMessageDialog : DialogFragment(), View.OnClickListener {
    private lateinit var delete_single_msg: AppCustomTextView
    private lateinit var delete_for_all_msg: AppCustomTextView
    private lateinit var cancel_tv: AppCustomTextView
    private lateinit var dialogHeader: AppCustomTextView
    private lateinit var mContext: Context

    companion object {
        private lateinit var mHeader: String
        private lateinit var mListener: DeleteChatMessageClickListener
        /**
         * The header and listener go into companion fields shared by every instance, so a later
         * call replaces them for any dialog already created. Call this before the dialog is shown,
         * because initView and onClick read those fields.
         */
        fun getInstance(header: String, listener: DeleteChatMessageClickListener): DeleteChatMessageDialog {
            mHeader = header
            mListener = listener
            val dialog = DeleteChatMessageDialog()
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Touching outside the dialog and pressing back are both disabled, so the dialog closes
        // only through one of its three buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val view = inflater.inflate(R.layout.dialog_delete_chat, container, false)
        initView(view)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun initView(v: View) {
        dialogHeader = v.findViewById(R.id.dialog_header_TV)
        delete_single_msg = v.findViewById(R.id.delete_single_msg)
        delete_for_all_msg = v.findViewById(R.id.delete_for_all_msg)
        cancel_tv = v.findViewById(R.id.cancel_tv)

        dialogHeader.text = mHeader
        delete_single_msg.setOnClickListener(this)
        delete_for_all_msg.setOnClickListener(this)
        cancel_tv.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.delete_single_msg -> {
                mListener.onSingleDeleteClick()
                dismiss()
            }
            R.id.delete_for_all_msg -> {
                mListener.onBothDeleteClick()
                dismiss()
            }
            // Cancel dismisses the dialog without calling the listener.
            R.id.cancel_tv -> {
                dismiss()
            }
        }
    }
}
