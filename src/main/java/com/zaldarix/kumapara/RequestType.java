/*
 * Request kinds with fixed codes 0 to 6 that match their declaration order; ID_MAX's 6 equals the
 * number of kinds before it.
 */
package com.zaldarix.kumapara;

public enum RequestType {
    CONNECT(0),
    COMMIT(1),
    BANNER(2),
    OFFER(3),
    REWARD(4),
    SET_GUID(5),
    ID_MAX(6);
    
    private final int code;

    private RequestType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
