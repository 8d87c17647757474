/*
 * A data holder with one public string field, id.
 */
package com.dropbox.mfsdk.model;

public class OrderResponse {
    public String id;
}
