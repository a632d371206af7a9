package com.example.sellerandroid

/**
 * Told by AccessGPSDialog when its button is clicked.
 */
interface DialogCallBack {
    fun onGoToSettingClick()
}
