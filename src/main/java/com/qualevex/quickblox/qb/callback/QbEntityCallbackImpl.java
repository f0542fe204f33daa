/*
 * Gives a do-nothing QBEntityCallback for any result type, so callers override only onSuccess or
 * onError.
 */
package com.qualevex.quickblox.qb.callback;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class QbEntityCallbackImpl<T> implements QBEntityCallback<T> {
    @Override
    public void onSuccess(T t, Bundle bundle) {

    }

    @Override
    public void onError(QBResponseException e) {

    }
}
