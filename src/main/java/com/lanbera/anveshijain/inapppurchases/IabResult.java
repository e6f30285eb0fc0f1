/*
 * Pairs a billing response code with a readable message. A blank message is replaced by
 * IabHelper's description of the code, and any other message gets that description appended.
 */
package com.lanbera.anveshijain.inapppurchases;

public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or whitespace-only message gives the description alone. Message "Setup" gives
        // "Setup (response: " followed by the description and ")".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success; every other code, including negative ones, is a failure.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
