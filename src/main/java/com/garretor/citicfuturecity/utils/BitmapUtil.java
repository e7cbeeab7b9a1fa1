/*
 * Converts bitmaps to and from Base64 text, picks a fixed capture file on external storage (or a
 * /udisk fallback), saves a bitmap there and registers it with the system gallery, and draws
 * overlays onto new bitmaps: a faint watermark, a caption or a ranking number. The text helpers
 * work as a pair. bitmaptoString feeds bitmapsToString, which joins the results with commas, and
 * stringtoBitmapArray splits on those commas and decodes each piece. getFilePath,
 * saveImageToGallery and the static imageUri all point at the same camera.jpg, so each save
 * replaces the previous image. The drawing methods paint onto a fresh bitmap and leave their input
 * untouched.
 */
package com.garretor.citicfuturecity.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class BitmapUtil {


    /**
     * PNG is lossless and Android ignores the quality hint for it, so bitmapQuality does not
     * change the bytes. Base64.DEFAULT wraps lines with newlines but never emits a comma, which is
     * what lets bitmapsToString use commas as separators.
     */
    public static String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        string = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
        return string;
    }

    /**
     * 将字符串转化成Bitmap
     *
     * @param string
     * @return
     */

    public static Bitmap stringtoBitmap(String string) {
        // Returns null when the text is not valid Base64 (the exception is printed) or when
        // BitmapFactory cannot decode the bytes as an image.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bitmap;
    }

    /**
     * 将String字符串转化成Bitmap数组
     *
     * @param convertText 待转化的字符串
     * @return 转化后的数组
     */
    public static Bitmap[] stringtoBitmapArray(String convertText) {
        // A null input is caught and returns null. The array is allocated before the loop, so a
        // decoding failure partway through returns an array whose later slots stay null.
        Bitmap[] bitmap = null;
        try {
            String[] bitmapStr = convertText.split(",");
            bitmap = new Bitmap[bitmapStr.length];

            for (int i = 0; i < bitmapStr.length; i++) {
                byte[] bitmapArray;
                // Each comma-separated piece is decoded on its own. An empty piece, for example
                // from two adjacent commas, decodes to zero bytes and leaves a null slot.
                bitmapArray = Base64.decode(bitmapStr[i], Base64.DEFAULT);
                bitmap[i] = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * 将Bitmap类型的数组转换成String字符串
     *
     * @param mBit 计划图片
     * @return
     */
    public static String bitmapsToString(Bitmap[] mBit) {
        String result = null;
        try {
            // Only the first three slots are tested here. When all three are null the method
            // returns null rather than an empty string, and any exception inside this block yields
            // an empty string.
            if (mBit != null && (mBit[0] != null || mBit[1] != null || mBit[2] != null)) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mBit.length; i++) {
                    if (mBit[i] != null) {
                        // Null slots are skipped, so positions are not kept: {a, null, b} becomes
                        // two pieces and decodes back to a two-element array.
                        sb.append(bitmaptoString(mBit[i], 100) + ",");
                    }
                }
                // Drops the comma added after the last piece, so "A,B," becomes "A,B".
                result = sb.substring(0, sb.length() - 1);

            }

        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * 得到保存图片的File
     *
     * @return
     */
    public static File getFilePath() {
        String path = "";
        String pathImage = "";
        File myCaptureFile = null;
        // Uses the external storage root when it is mounted and otherwise the fixed /udisk/ path.
        // Only the File object is returned; the image file itself is not created here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            path = Environment.getExternalStorageDirectory() + "/MyPic/";
        } else {
            path = "/udisk/MyPic/";
        }
        File destDir = new File(path);
        // mkdir creates only the final MyPic directory, so the parent must already exist for it to
        // succeed.
        if (!destDir.exists()) {
            destDir.mkdir();

        }
        pathImage = "camera.jpg";
        myCaptureFile = new File(destDir, pathImage);
        return myCaptureFile;
    }

    /**
     * Makes the same storage-root choice as getFilePath but for any relative name, and does not
     * touch the file system. For example, "a.png" becomes "<external root>/a.png" or
     * "/udisk/a.png".
     */
    public static String getPath(String fileName) {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            path = Environment.getExternalStorageDirectory() + "/" + fileName;
        } else {
            path = "/udisk/" + fileName;
        }
        return path;
    }

    /**
     * 保存到相册
     *
     * @param context
     * @param bmp
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String path = "";
        // Repeats getFilePath's directory choice inline, so the image lands in the same camera.jpg
        // that imageUri points to and overwrites whatever was there.
        String pathImage = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            path = Environment.getExternalStorageDirectory() + "/MyPic/";
        } else {
            path = "/udisk/MyPic/";
        }
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdir();

        }
        pathImage = "camera.jpg";
        File myCaptureFile = new File(destDir, pathImage);
        try {
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            // Writes JPEG at quality 100. A failure to open the file is only printed, and the
            // gallery insert below still runs.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // insertImage reads the file just written and adds a copy to the MediaStore, with
            // camera.jpg as its title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), myCaptureFile.getAbsolutePath(), pathImage, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    public static final Uri imageUri = Uri.fromFile(getFilePath());

    /**
     * 读取图片文件
     *
     * @param src 保存的文件的地址
     * @return 读取到的Bitmap
     */
    public static Bitmap scaleBitmap(String src) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills opts.outWidth and
        // opts.outHeight.
        Bitmap bm = BitmapFactory.decodeFile(src, opts);
        // A sample size of 1 keeps full resolution, so the second decode returns the whole image
        // at its original size.
        opts.inSampleSize = 1;
        // 重新读入图片
        opts.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(src, opts);
        return bm;
    }

    public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title) {
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // ARGB_4444 stores four bits per channel, so colours from src are coarsened in the copy.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        Paint paint = new Paint();
        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();

            // Alpha 50 of 255 draws the watermark at about 20% opacity, unscaled, at the top-left
            // corner.
            paint.setAlpha(50);
            cv.drawBitmap(watermark, 0, 0, paint);
        } else {
            Log.i("i", "water mark failed");
        }
        if (title != null) {
            // 加入文字
            Rect rect = new Rect();
            String familyName = "宋体";
            Typeface font = Typeface.create(familyName, Typeface.NORMAL);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.rgb(146, 221, 34));
            textPaint.setTypeface(font);
            textPaint.setTextSize(14);
            textPaint.getTextBounds(title, 0, title.length(), rect);
            int tw = rect.width();
            int th = rect.height();
            // Right-aligns the caption: x = w - tw puts its right edge near the border, and the
            // baseline sits 5 px above the bottom. For example, w = 640 with an 80 px wide title
            // starts the text at x = 560.
            cv.drawText(title, w - tw, h - 5, textPaint);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复

        return newb;
    }


    /**
     * 讲指定文字加到一个Bitmap上，并返回
     *
     * @param img
     * @param text
     * @return
     */
    public static Bitmap getNewBitMap(Bitmap img, String text) {
        // The output is always 720 x 1024. The matrix stretches img on each axis separately, so a
        // 360 x 512 image scales by 2 and 2, while a 720 x 512 image scales by 1 and 2 and is
        // distorted.
        int textContentWidth = 720;
        Bitmap newBitmap = Bitmap.createBitmap(textContentWidth, 1024,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        matrix.setScale((float) textContentWidth / img.getWidth(), 1024f / img.getHeight());
        canvas.drawBitmap(img, matrix, null);

        /** 创建TextPaint */
        String familyName = "宋体";
        Typeface font = Typeface.create(familyName, Typeface.BOLD);
        TextPaint textPaint = new TextPaint();

        /** 设置字体等 */
        textPaint.setTypeface(font);
        textPaint.setColor(Color.GREEN);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30f);

        /** 创建StaticLayout 需要使用Alignment 可以直接指定 */
        /* 指定Layout的宽度和Alignment */
        StaticLayout sl = new StaticLayout(text, textPaint,
                textContentWidth - 8, Layout.Alignment.ALIGN_OPPOSITE, 1.0f,
                0, true);

        /** 把StaticLayout画到Canvas上 */
        /*
         * 可以多次这样，比如将要画的内容比较多，需要分页画
		 * 注意每次画之前Translate一下，否则就重叠了
		 */
        canvas.translate(10, 860);
        // The layout wraps text at 712 px, and ALIGN_OPPOSITE right-aligns each line for
        // left-to-right text. The translate puts its top-left at (10, 860), which leaves about 164
        // px of height before lines run past the bitmap.
        sl.draw(canvas);


        return newBitmap;

    }


    /**
     * 讲标记加到到一个Bitmap上，并返回
     *
     * @param sort          当前 也就是列表中当前行的位置
     * @param markerbitmap
     * @return
     */
    public static Bitmap markerBitmap(Context context, int sort, Bitmap markerbitmap) {
        // The zero-based position is shown one-based, so sort 0 draws "1".
        String titleStr = (sort + 1) + "";
        // A null marker is returned as is, meaning null.
        if (markerbitmap != null) {
            int w = markerbitmap.getWidth();
            int h = markerbitmap.getHeight();
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);// 创建一个新的和SRC长度宽度一样的位图
            Canvas cv = new Canvas(newb);
            cv.drawColor(android.graphics.Color.TRANSPARENT);
            cv.drawBitmap(markerbitmap, 0, 0, null);// 在 0，0坐标开始画入src
            // 加入文字
            Rect rect = new Rect();
            Typeface font = Typeface.create("宋体", Typeface.NORMAL);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(font);
            textPaint.setTextSize(35);
            textPaint.getTextBounds(titleStr, 0, titleStr.length(), rect);
            rect.width();
            int th = rect.height();
            textPaint.setTextAlign(Paint.Align.CENTER);

            // With CENTER alignment, x = w / 2 is the middle of the text. The baseline at h / 4 +
            // th puts the top of the digits near quarter height; for example, h = 120 and th = 25
            // give a baseline at 55.
            cv.drawText(titleStr, w / 2, h / 4 + th, textPaint);

            cv.save(Canvas.ALL_SAVE_FLAG);// 保存
            cv.restore();// 恢复
            return newb;
        } else {
            return markerbitmap;
        }

    }

}
