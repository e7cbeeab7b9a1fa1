/*
 * Scans QR codes from the camera preview and sends each code read to the door-opening request. The
 * main thread owns the camera and the scanning and decoding flags. Frames come from a one-shot
 * preview callback, so each one must be asked for again with requestFrame. Each frame is decoded
 * on a single background thread, and the result is posted back to the main thread, which either
 * handles the code or asks for the next frame. A code stops scanning; a failed request resumes it
 * after RESCAN_DELAY, while a success leaves it stopped.
 */
package com.google.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.BaseActivity;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.StringUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 手机开门：相机预览帧（NV21）在后台线程用 zxing 解码二维码，扫到的内容交给 openDoor {code, cellsId, userId}；
 * 扫到时响 beep，开门成功播放 open_door_success 并提示；没有二维码的帧不做任何事，继续取下一帧。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /** 开门失败后重新扫描前的等待 */
    private static final long RESCAN_DELAY = 2000;

    /** 当前打开的相机（包内可见：测试经 Robolectric 的 ShadowCamera 向它送预览帧） */
    Camera camera;
    private int previewWidth;
    private int previewHeight;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    /** 用户已拒绝相机权限，不再重复申请 */
    private boolean permissionDenied;
    /** 开门失败后等待重新扫描 */
    private boolean rescanPending;

    /** 为 false 时不再解码（已扫到，正在开门或已开门） */
    private boolean scanning = true;
    /** 有一帧正在后台解码 */
    private boolean decoding;
    private ExecutorService decodeExecutor;
    /** 只在解码线程上使用 */
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView hintTxt;

    /**
     * Run on the main thread by the handler after a failed request; it clears the pending mark
     * first, so a later onResume does not post it again.
     */
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            rescanPending = false;
            scanning = true;
            hintTxt.setText("将门禁二维码放入框内，即可自动扫描");
            requestFrame();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_capture);
        ((TextView) findViewById(R.id.textview_title)).setText("扫码开门");
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hintTxt = (TextView) findViewById(R.id.qr_hint_txt);

        // 取景框：白色描边
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        findViewById(R.id.viewfinder_view).setBackgroundDrawable(frame);

        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
        // Passed to every decode, so the text of a code is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // A single thread, so frames are decoded one at a time and the shared reader is never used
        // concurrently.
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPause removed the posted rescan, so a wait that is still pending starts again in full.
        if (rescanPending) {
            handler.postDelayed(rescan, RESCAN_DELAY);
        }
        // From Android 6 on, camera permission is asked for at run time; the camera then opens
        // from onRequestPermissionsResult, not from here.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After a refusal the request is not repeated on every resume, which would otherwise
            // show the dialog in a loop.
            if (!permissionDenied) {
                requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            permissionDenied = true;
            hintTxt.setText("未获得相机权限，无法扫描");
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(rescan);
        // The camera is released on every pause and opened again by onResume.
        closeCamera();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the decode thread; a frame handed over after this is rejected, and that case is
        // caught in onPreviewFrame.
        decodeExecutor.shutdownNow();
        // Drops results posted by the decode thread and any waiting rescan, so none of them runs
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is busy or unavailable and returns null when
            // there is no back camera; both cases end with the message below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            hintTxt.setText("无法打开相机");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }
        // Rotates the on-screen preview for the portrait screen; the frame data stays in sensor
        // orientation.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            setPreviewDisplay();
        }
        // 没有 surface 时预览在 surfaceCreated 设置显示后才真正开始
        camera.startPreview();
        // After a code has been scanned, the camera reopens on resume but frames are requested
        // again only by a rescan.
        if (scanning) {
            requestFrame();
        }
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Cleared first so that no frame is delivered for a camera that is being released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 要下一帧预览 */
    private void requestFrame() {
        if (camera != null && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Only one frame is decoded at a time; frames that arrive meanwhile are dropped, and none
        // is asked for until the result is in.
        if (!scanning || decoding || data == null) {
            return;
        }
        final int width = previewWidth;
        final int height = previewHeight;
        // The luminance plane of an NV21 frame is its first width * height bytes, e.g. 307200 for
        // 640x480; a shorter buffer cannot be decoded, so the next frame is asked for instead.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            requestFrame();
            return;
        }
        decoding = true;
        try {
            decodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String text = decode(data, width, height);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the finishing check so the flag never stays set.
                            decoding = false;
                            if (isFinishing()) {
                                return;
                            }
                            // If scanning stopped while this frame was being decoded, the text is
                            // dropped and requestFrame does nothing.
                            if (text != null && scanning) {
                                onDecoded(text);
                            } else {
                                requestFrame();
                            }
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor has been shut down; this frame is dropped and no further frame is asked
            // for.
            decoding = false;
        }
    }

    /** 解码一帧的亮度平面，没有二维码时返回 null */
    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop, not mirrored; only the luminance bytes are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return reader.decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state after every frame, whether a code was read or not.
            reader.reset();
        }
    }

    private void onDecoded(String code) {
        // Scanning stops first, so frames already on the way are ignored while the door request
        // runs.
        scanning = false;
        playSound(R.raw.beep);
        hintTxt.setText("正在开门...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("cellsId", PreferencesUtils.getString(this, "cellsId"));
        params.put("userId", PreferencesUtils.getString(this, "userId"));
        // The reply is handled in successCallBack or failCallBack under the method name openDoor.
        CallServices.openDoor(this, params, baseHanlder, true, "正在开门...");
    }

    private void playSound(int rawId) {
        try {
            MediaPlayer player = MediaPlayer.create(this, rawId);
            // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
            // plays.
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each sound gets its own player, which is released when it finishes.
                    mp.release();
                }
            });
            player.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        HttpRequests.stopProgressDialog();
        if (!"openDoor".equals(method)) {
            return;
        }
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        // A code of "0" counts as success; the door name, if there is one, is read from data after
        // turning it back into a JSON string.
        if (mBaseData != null && "0".equals(mBaseData.code)) {
            String doorName = null;
            if (mBaseData.data != null) {
                JSONObject jb = JSON.parseObject(mBaseData.data.toString());
                doorName = jb.getString("doorName");
            }
            String msg = StringUtils.isEmpty(doorName) ? "开门成功" : "开门成功：" + doorName;
            playSound(R.raw.open_door_success);
            hintTxt.setText(msg);
            ToastUtils.show(this, msg);
        } else {
            String desc = mBaseData == null || StringUtils.isEmpty(mBaseData.desc) ? "开门失败" : mBaseData.desc;
            ToastUtils.show(this, desc);
            hintTxt.setText(desc + "，请重新扫描");
            // Marked as pending so that a pause during the wait restarts it on resume.
            rescanPending = true;
            handler.postDelayed(rescan, RESCAN_DELAY);
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
        HttpRequests.stopProgressDialog();
        if ("openDoor".equals(method)) {
            hintTxt.setText("开门失败，请重新扫描");
            rescanPending = true;
            handler.postDelayed(rescan, RESCAN_DELAY);
        }
    }
}
