/*
 * A data holder with one public string field, order_id.
 */
package com.dropbox.mfsdk.model;

public class PayOrder {
    public String order_id;
}
