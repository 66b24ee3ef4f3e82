/*
 * Callback pair reporting either a typed network response or an Error.
 */
package com.brasario.network;

import com.brasario.models.web.NetworkResponse;

public interface NetworkClientListener<T> {
    void onSuccess(NetworkResponse<T> networkResponse);

    void onError(Error error);
}
