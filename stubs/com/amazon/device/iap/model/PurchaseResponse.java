// A stand-in for Amazon IAP's PurchaseResponse (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

/**
 * Keeps the four values given to the constructor and returns them unchanged from its getters.
 */
public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;
    private final UserData userData;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }
}
