package com.lantazo.ring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import actions.PacketQueueProcessor;

/**
 * Receives the verification SMS that the SMS Retriever API delivers while a code screen waits
 * (registered with smsRetrievedFilter), reads the code (the first run of 4 to 8 digits) and hands
 * it to the listeners of local action 3333.
 */
public class SignupCodeSMSBroadcastReceiver extends BroadcastReceiver {

    public static final IntentFilter smsRetrievedFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            ShareHelper.debugLog("SignupCodeSMSBroadcastReceiver", "no message, status " + status);
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = CODE.matcher(message);
        if (matcher.find()) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(3333, matcher.group(1));
        }
    }
}
