// Stand-in for Amazon's in-app purchasing (com.amazon.device.iap): what the app did with a purchase.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
