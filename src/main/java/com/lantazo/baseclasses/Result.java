/*
 * Wraps an optional value with a status, usually built through the static factories.
 */
package com.lantazo.baseclasses;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A generic class that holds a value with its loading status.
 * @param <T>
 */
public class Result<T> {
    @NonNull public final Status2 status;
    @Nullable
    public final T data;
    /**
     * Holds a new empty ErrorMessage unless the error constructor ran, which stores whatever is
     * passed, including null.
     */
    @Nullable public final ErrorMessage error;

    /**
     * The only field that is not final. Only the three-argument constructor assigns it, so it is
     * null otherwise.
     */
    @Nullable public  String message;
    public Result(@NonNull Status2 status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.error = new ErrorMessage();

    }

    public Result(@NonNull Status2 status, @Nullable T data) {
        this.status = status;
        this.data = data;
        this.error = new ErrorMessage();

    }
    /**
     * Data is always null here. Because this constructor and the two-argument data constructor
     * differ only in their second parameter type, a bare null argument is ambiguous and will not
     * compile without a cast.
     */
    public Result(@NonNull Status2 status, @Nullable  ErrorMessage errorMessage) {
        this.status = status;
        this.data = null;
        this.error = errorMessage;

    }
    public Result(@NonNull Status2 status) {
        this.status = status;
        this.data = null;
        this.message = message;
        this.error = new ErrorMessage();

    }
    public static <T> Result<T> success(@Nullable T data, @Nullable String message) {
        return new Result<>(Status2.SUCCESS, data, message);
    }
    public static <T> Result<T> success(@Nullable T data) {
        return new Result<>(Status2.SUCCESS, data);
    }
    public static <T> Result<T> error(@NonNull ErrorMessage errorMessage) {
        return new Result<>(Status2.ERROR, errorMessage);
    }
    public static <T> Result<T> loading() {
        return new Result<>(Status2.LOADING);
    }
    /**
     * NO_MORE_DATA has no factory, so a result with it is built through a constructor directly.
     */
    public enum Status2 {SUCCESS, ERROR, LOADING,NO_MORE_DATA}
}
