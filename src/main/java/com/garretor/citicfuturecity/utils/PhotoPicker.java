/*
 * Runs the photo-choosing flow for one Activity. showOption opens a bottom popup, and a button
 * click starts the camera or the gallery. From the host's onActivityResult, takePhotAction (after
 * the camera) or crop (with a picked image's Uri) starts a square crop. Camera output goes to one
 * fixed temp file in the cache directory, which takePhoto, takePhotAction and deleteTempFile
 * share. Every external launch goes through start, which turns a missing handler into a toast.
 */
package com.garretor.citicfuturecity.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garretor.citicfuturecity.R;

import java.io.File;

/**
 * 选择图片：底部弹出"拍照 / 从相册选择 / 取消"。
 * 结果回到调用的 Activity：拍照 requestCode 1，相册 2，裁剪 3（裁剪结果为 data.getData() 或 extra "data" 的 Bitmap）。
 */
public class PhotoPicker implements View.OnClickListener {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    public static final int REQUEST_CROP = 3;

    private static final String TEMP_NAME = "photo_picker_temp.jpg";

    private final Activity activity;
    /**
     * Built on the first showOption call and reused afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Set by takePhoto and cleared by deleteTempFile. It is null after the activity is recreated,
     * which takePhotAction handles.
     */
    private File tempFile;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /** 在 anchor 所在窗口底部弹出选项 */
    public void showOption(View anchor) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_image, null);
            view.findViewById(R.id.btnTakephoto).setOnClickListener(this);
            view.findViewById(R.id.btnChoosePic).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses first, so Cancel needs no branch of its own.
        dismiss();
        int id = v.getId();
        if (id == R.id.btnTakephoto) {
            takePhoto();
        } else if (id == R.id.btnChoosePic) {
            choosePic();
        }
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** 相机把照片写入临时文件 */
    private void takePhoto() {
        // A leftover file is deleted first, so takePhotAction's exists check only passes after the
        // camera writes a new photo.
        tempFile = newTempFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(tempFile));
        // The grant flags let the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY);
    }

    /** 拍照返回后裁剪临时文件 */
    public void takePhotAction(int width, int height) {
        // If the activity was recreated the field is lost, but the fixed location still finds the
        // file the camera wrote.
        if (tempFile == null) {
            tempFile = tempFileLocation();
        }
        if (!tempFile.exists()) {
            ToastUtils.show(activity, "未取得照片");
            return;
        }
        crop(uriOf(tempFile), width, height);
    }

    /** 裁剪图片，结果以 requestCode 3 返回 */
    public void crop(Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio; outputX and outputY set the pixel size, for example 200 and 200 for
        // a 200×200 result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // return-data asks the cropper to put the result Bitmap in the extra "data".
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    /** 删除拍照用的临时文件 */
    public void deleteTempFile() {
        if (tempFile != null && tempFile.exists()) {
            // A failed deletion is ignored. The field is cleared either way, so the next
            // takePhotAction falls back to the fixed location.
            tempFile.delete();
        }
        tempFile = null;
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Covers devices with no camera, gallery or crop handler; the toast is the only
            // report.
            ToastUtils.show(activity, "没有可用的应用");
        }
    }

    private File newTempFile() {
        File file = tempFileLocation();
        // The cache directory may not exist yet.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /** 拍照临时文件的位置（重建的页面也由此找回） */
    private File tempFileLocation() {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return new File(dir, TEMP_NAME);
    }

    /** 交给其他应用的文件地址：优先 FileProvider（清单未声明时退回 file://） */
    private Uri uriOf(File file) {
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when no provider path covers the file, which falls through
            // to a plain file Uri.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
