/*
 * Exception that carries an IabResult and uses that result's message as its own message. Every
 * constructor ends up in the (result, cause) one, building the IabResult first when given a
 * response code and text.
 */
package com.lanbera.anveshijain.inapppurchases;

public class IabException extends Exception {
    public IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(IabResult result, Exception cause) {
        // result must be non-null, because its message is read before the field is stored.
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return result;
    }
}
