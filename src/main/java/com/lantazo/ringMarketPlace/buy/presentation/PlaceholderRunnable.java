package com.lantazo.ringMarketPlace.buy.presentation;

// Runnable that does nothing.
class PlaceholderRunnable implements Runnable {
    /**
     * It has no side effects, so it can run any number of times on any thread.
     */
    @Override
    public void run() {
    }
}
