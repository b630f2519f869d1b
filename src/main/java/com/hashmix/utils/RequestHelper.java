/*
 * Only forwards to the request's own public setSdkType.
 */
package com.hashmix.utils;

import com.hashmix.network.RequestBase;

public final class RequestHelper {
    private RequestHelper() {}

    public static void setSdkType(RequestBase request, String type) {
        request.setSdkType(type);
    }
}
