/*
 * Single-method contract for letting go of an object's resources once it is finished with.
 */
package com.lantazo.adSdk;

public interface Disposable {

    void dispose();
}
