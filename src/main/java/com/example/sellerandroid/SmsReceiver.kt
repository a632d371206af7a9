package com.example.sellerandroid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives Play services' SMS_RETRIEVED_ACTION: on success it hands the consent intent to the
 * listener, on a timeout or any other status it reports a failure.
 */
class SmsReceiver : BroadcastReceiver() {

    private var smsReceiverListener: SmsReceiverListener? = null

    fun setSmsReceiverListener(listener: SmsReceiverListener) {
        smsReceiverListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode == CommonStatusCodes.SUCCESS) {
            smsReceiverListener?.onSucsess(intent.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT))
        } else {
            smsReceiverListener?.onFailure()
        }
    }

    interface SmsReceiverListener {
        fun onSucsess(consentIntent: Intent?)
        fun onFailure()
    }
}
