// Stand-in for the in-app billing helper's IabResult: the response code and message of a billing operation.
package com.seltavik.ld.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Shows the bare response code; the real class shows its description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
