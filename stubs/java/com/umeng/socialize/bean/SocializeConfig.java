// Stand-in for the Umeng share SDK's config: nothing is shared, so removing platforms changes nothing.
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void removePlatform(SHARE_MEDIA... platforms) {
    }
}
