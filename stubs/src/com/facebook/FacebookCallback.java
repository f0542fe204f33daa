// Stand-in for the Facebook SDK's FacebookCallback (see FacebookSdk.java for why it is a stand-in).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
