package com.dropbox.mfsdk.callback;

/**
 * The server's JSON reply: a message code, its message and the data.
 */
public class ApiResponse<T> {
    public int messageCode;
    public String message;
    /**
     * Stays null when the reply carries no data.
     */
    public T data;
}
