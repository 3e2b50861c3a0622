/*
 * Shows a CashoutTimerDialog with the server message and timer of its owning PaymentErrorTask's
 * error, on that task's activity.
 */
package com.lantazo.ringagent.activities;

import com.lantazo.wallet.cashout.CashoutTimerDialog;

class ErrorDialogTask implements Runnable{

   public ErrorDialogTask(PaymentErrorTask parent){
       this.owner = parent;
   }
   private final PaymentErrorTask owner;
   @Override
   public void run() {
       new CashoutTimerDialog(owner.activity, owner.error.getServerMessage(),
               owner.error.getTimer()).show();
   }
}
