// A stand-in for Amazon IAP's RequestId (Amazon's appstore SDK is not served by any registry).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String id = UUID.randomUUID().toString();

    public RequestId() {
    }

    @Override
    public String toString() {
        return id;
    }
}
