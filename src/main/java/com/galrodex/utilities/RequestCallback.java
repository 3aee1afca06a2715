/*
 * Receives the outcome of one DodRequest; both methods take Object, and DodRequest passes a
 * JSONObject to onSuccess and a String to onFail.
 */
package com.galrodex.utilities;

public interface RequestCallback {
    void onSuccess(Object result);

    void onFail(Object errInfo);
}
