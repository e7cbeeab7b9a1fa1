// Stand-in for the Umeng share SDK's service factory: hands out a share service that shares nothing.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public final class UMServiceFactory {

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService();
    }
}
