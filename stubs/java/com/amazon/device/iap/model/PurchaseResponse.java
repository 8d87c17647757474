// Stand-in for Amazon's in-app purchasing (com.amazon.device.iap): one purchase answer.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus status;
    private final String receiptId;
    private final String sku;
    private final String userId;

    public PurchaseResponse(RequestStatus status, String receiptId, String sku, String userId) {
        this.status = status;
        this.receiptId = receiptId;
        this.sku = sku;
        this.userId = userId;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public String getUserId() {
        return userId;
    }
}
