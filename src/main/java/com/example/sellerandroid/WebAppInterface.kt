package com.example.sellerandroid

/**
 * What the seller page's scripts ask of the app through the "sellerAndroid" bridge.
 */
interface WebAppInterface {
    fun onGetLocation(): String
}
