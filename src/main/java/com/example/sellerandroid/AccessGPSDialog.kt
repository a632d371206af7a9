package com.example.sellerandroid

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Says that the device's location is off; its button hands over to the DialogCallBack and closes.
 */
class AccessGPSDialog : DialogFragment() {

    private var dialogCallBack: DialogCallBack? = null

    fun setOnClickListener(callBack: DialogCallBack) {
        dialogCallBack = callBack
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.gps_off)
            .setPositiveButton(R.string.go_to_setting) { _, _ -> dialogCallBack?.onGoToSettingClick() }
            .create()
    }
}
