// Stand-in for the Umeng share SDK's listener holder: the share-post listener the app implements.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {

        void onStart();

        /** eCode 200 means the post went through. */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
