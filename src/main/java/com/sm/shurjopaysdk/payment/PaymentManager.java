/*
 * Validates a payment request and, if every check passes, starts PaymentActivity with the request
 * under "data" and the type under "sdk-type". Checks stop at the first failure, which is reported
 * through onFailed, in this order: null activity, null request or empty type, negative amount,
 * missing permissions, then no active connection. A null callback is reported only by a toast. The
 * callback is kept in the public static listener, which is shared by all calls to the singleton.
 */
package com.sm.shurjopaysdk.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sm.shurjopaysdk.callback.PaymentCallback;
import com.sm.shurjopaysdk.model.PaymentRequest;
import com.sm.shurjopaysdk.network.NetworkChecker;
import com.sm.shurjopaysdk.network.PermissionChecker;

public class PaymentManager {
    @SuppressLint("StaticFieldLeak")
    private static PaymentManager instance = new PaymentManager();

    public static PaymentCallback listener;

    private PaymentManager(){

    }
    public static synchronized PaymentManager getInstance(){
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }
    public void makePayment(Activity activity, String type, PaymentRequest request, PaymentCallback paymentCallback){
        if(paymentCallback==null){
            Toast.makeText(activity, "Listener is null!", Toast.LENGTH_SHORT).show();
            return;
        }
            // Stored before the remaining checks, so even a call that fails replaces the earlier
            // listener.
            listener = paymentCallback;
        if(activity==null){
            paymentCallback.onFailed("User input error!");
            return;
        }
        if(request==null){
            paymentCallback.onFailed("User input error!");
            return;
        }
        if(TextUtils.isEmpty(type)){
            listener.onFailed("User input error!");
            return;
        }
        // A zero total passes; only a negative total, such as -1.0, is rejected.
        if(request.getTotalAmount()<0d){
            listener.onFailed("Invalid amount!");
            return;
        }
        if(!PermissionChecker.doesUserHaveNetworkStatePermission(activity)){
            listener.onFailed("No network state permission is given!");
            return;
        }
        if(!PermissionChecker.doesUserHaveInternetPermission(activity)){
            listener.onFailed("No internet permission is given!");
            return;
        }
        if(!NetworkChecker.IsInternetAvailable(activity)){
            listener.onFailed("No internet connection! Please check your connection settings.");
            return;
        }
        Intent intent=new Intent(activity, PaymentActivity.class);
        // putExtra only accepts the request if PaymentRequest is Parcelable or Serializable.
        intent.putExtra("data",request);
        intent.putExtra("sdk-type",type);
        activity.startActivity(intent);
    }
}
