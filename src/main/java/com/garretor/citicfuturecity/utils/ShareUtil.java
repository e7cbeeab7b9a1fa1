/*
 * Builds a plain-text ACTION_SEND intent from a title, text and link and shows it through the
 * system chooser.
 */
package com.garretor.citicfuturecity.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：用系统分享面板分享标题、文字和链接
 */
public class ShareUtil {

    private final Activity activity;
    private final String title;
    private final String text;
    private final String targetUrl;

    /**
     * imageUrl 为分享图片地址；系统文字分享不带图片，故不使用
     */
    public ShareUtil(Activity activity, String title, String text, String imageUrl, String targetUrl) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
    }

    /**
     * 打开系统分享面板
     */
    public void useDefaultShare() {
        // Text and link are joined by a newline only when both are present. "Hi" plus a link gives
        // "Hi\nlink", a link alone gives just the link, and if both are empty the body is empty.
        StringBuilder body = new StringBuilder();
        if (!StringUtils.isEmpty(text)) {
            body.append(text);
        }
        if (!StringUtils.isEmpty(targetUrl)) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(targetUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The chooser is always shown, even when only one app can handle the share.
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
