/*
 * Empty marker interface in the invite presenter package; it declares no methods.
 */
package com.lantazo.wallet.invite.presenter;

public interface InviteBannerHandler {

}
