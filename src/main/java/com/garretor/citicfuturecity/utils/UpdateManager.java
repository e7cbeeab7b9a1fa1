/*
 * Decides from a server-provided key/value map whether a newer build exists. If one does, it shows
 * a custom dialog with "later" and "now" buttons. "Now" hands the download url to whatever app
 * views it through ACTION_VIEW, so nothing is downloaded in-app. checkUpdate is the entry point,
 * and every step reads from the map passed to the constructor.
 */
package com.garretor.citicfuturecity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;

import java.util.HashMap;

/**
 * 版本更新：比较服务器版本号与本地版本号，有新版本时提示更新（在浏览器中打开下载地址）
 *
 * 参数 map 的键：versionNo、versionName、url、type、name、versionDesc
 */
public class UpdateManager {

    private Context mContext;
    private HashMap<String, String> mHashMap;

    public UpdateManager(Context context, HashMap<String, String> hashMap) {
        this.mContext = context;
        this.mHashMap = hashMap;
    }

    /**
     * 检查更新；showLatest 为 true 时，已是最新版本也提示一下
     */
    public void checkUpdate(boolean showLatest) {
        if (isUpdate()) {
            showNoticeDialog();
        } else if (showLatest) {
            ToastUtils.show(mContext, "当前已是最新版本");
        }
    }

    /**
     * 服务器版本号大于本地 versionCode 时为有新版本；版本号缺失或不是数字时视为没有
     */
    private boolean isUpdate() {
        if (mHashMap == null || StringUtils.isEmpty(mHashMap.get("versionNo"))) {
            return false;
        }
        try {
            // For example, " 12 " trims to 12 and triggers an update for a local version code of
            // 11. "1.2" fails to parse and counts as no update. An equal number also counts as no
            // update.
            return Integer.parseInt(mHashMap.get("versionNo").trim()) > Util.getVerCode(mContext);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void showNoticeDialog() {
        // Inflated without a parent because the dialog supplies its own container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.update_tip, null);
        TextView titleTv = (TextView) view.findViewById(R.id.update_title);
        TextView contentTv = (TextView) view.findViewById(R.id.update_content);
        String versionName = mHashMap.get("versionName");
        titleTv.setText(StringUtils.isEmpty(versionName) ? "发现新版本" : "发现新版本 " + versionName);
        String desc = mHashMap.get("versionDesc");
        // A missing description shows as blank instead of the text "null".
        contentTv.setText(desc == null ? "" : desc);

        // Showing a dialog needs a window token, so mContext must be an Activity on this path.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        view.findViewById(R.id.update_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openDownloadUrl();
            }
        });
        dialog.show();
    }

    /**
     * 下载交给浏览器
     */
    private void openDownloadUrl() {
        String url = mHashMap.get("url");
        if (StringUtils.isEmpty(url)) {
            ToastUtils.show(mContext, "下载地址无效");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(mContext instanceof Activity)) {
            // A context that is not an Activity can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app can view the url, ActivityNotFoundException propagates to the click
        // handler.
        mContext.startActivity(intent);
    }
}
