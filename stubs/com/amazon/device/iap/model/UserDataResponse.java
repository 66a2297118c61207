// A stand-in for Amazon IAP's UserDataResponse (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

/**
 * Has no request id, whereas the IAP library's UserDataResponse also offers getRequestId.
 */
public final class UserDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
