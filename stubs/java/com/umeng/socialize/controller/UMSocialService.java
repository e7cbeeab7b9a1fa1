// Stand-in for the Umeng share service: shares nothing, so the content it is given is dropped.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public void setShareContent(String content) {
    }

    public void setShareMedia(UMImage media) {
    }

    public SocializeConfig getConfig() {
        return config;
    }
}
