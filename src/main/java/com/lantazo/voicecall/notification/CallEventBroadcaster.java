/*
 * Sends "com.lantazo.CALL" broadcasts through the application context to announce call events.
 * Each broadcast carries the current user id as self_utid and an event_type: 1 for an incoming
 * call, which also carries the caller id, name and time, and 2 for a call end.
 */
package com.lantazo.voicecall.notification;

import android.content.Intent;

import com.lantazo.ring.App;
import com.lantazo.voicesdk.CallProperty;

public class CallEventBroadcaster {

    public static void sendBarodcastForIncomingCallEvent(Long senderUtId, String name, Long time){
        Long myUtId = CallProperty.getInstance().getCurrentUserId();
        Intent intent=new Intent("com.lantazo.CALL");
        intent.putExtra("self_utid", myUtId);
        intent.putExtra("utid", senderUtId);
        intent.putExtra("name", name);
        intent.putExtra("time", time);
        intent.putExtra("event_type", 1);
        App.getContext().sendBroadcast(intent);
    }

    public static void sendBroadcastForCallEndEvent(){
        Long myUtId = CallProperty.getInstance().getCurrentUserId();
        Intent intent=new Intent("com.lantazo.CALL");
        intent.putExtra("self_utid", myUtId);
        intent.putExtra("event_type", 2);
        App.getContext().sendBroadcast(intent);
    }

}
