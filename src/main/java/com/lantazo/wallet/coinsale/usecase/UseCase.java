/*
 * Base for use cases: holds the request values of type Q and a callback receiving R on success or
 * E on failure, both set before execution.
 */
package com.lantazo.wallet.coinsale.usecase;

public abstract class UseCase<Q, R, E> {

    protected Q requestValues;

    protected UseCaseCallback<R, E> callback;

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public void setUseCaseCallback(UseCaseCallback<R, E> callback) {
        this.callback = callback;
    }

    public interface UseCaseCallback<R, E> {
        void onSuccess(R response);

        void onError(E error);
    }
}
