package com.dropbox.mfsdk.amazon;

/**
 * The Amazon purchase under way: its product and the server's order id.
 */
public class AmazonPayState {
    public static String productId;
    /**
     * Only one purchase at a time: a new purchase overwrites both fields.
     */
    public static String orderId;
}
