/*
 * Lets the user rate and comment on a decoration progress entry passed in as the serialized
 * "decoration" extra. update shows the project name, the date, the first picture entry's
 * description and up to three square thumbnails that share the screen width. The submit button
 * collects the progress id, a fixed comment type, the stored userId, the rating and the trimmed
 * text into paramsMap and sends them through CallServices.insertComment. successCallBack parses
 * the reply as BaseData. On code 0 it builds a DecorationComment locally from the form and stored
 * profile values and returns it to the caller with RESULT_OK; any other code shows the server's
 * desc.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.BaseData;
import com.garretor.citicfuturecity.entity.DecorationComment;
import com.garretor.citicfuturecity.entity.DecorationProgress;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.L;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DecorationCommentActivity extends BaseActivity {
    private LinearLayout linearImages;
    private TextView textProject;
    private TextView textDate;
    private TextView textContent;
    private EditText editContent;
    private Button buttonSubmit;
    private RatingBar ratingBar1;

    Map<String, Object> paramsMap = new HashMap<String, Object>();
    private DecorationProgress decorationProgress;
    private String userId;
    private String imageUrl;
    /**
     * Caps how many thumbnails are shown and is also the divisor for their width.
     */
    private static int IMAGE_NUM = 3;
    /**
     * All thumbnails use goods_default while loading, on failure and for an empty URI, and they
     * are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_comment);
        // Base prefix added in front of every relative picture path before it is loaded.
        imageUrl = getResources().getString(R.string.img_list_base_url);
        // update and doDecorationComment read this object without a null check, so the extra must
        // be present.
        decorationProgress = (DecorationProgress) getIntent().getSerializableExtra("decoration");
        userId = PreferencesUtils.getString(this, "userId");

        initTitleView();
        initView();
        initEvent();
        update();

    }

    private void initView() {
        textProject = (TextView) findViewById(R.id.textProject);
        textDate = (TextView) findViewById(R.id.textDate);
        textContent = (TextView) findViewById(R.id.textContent);
        linearImages = (LinearLayout) findViewById(R.id.linearImages);
        editContent = (EditText) findViewById(R.id.editContent);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
    }

    private void initEvent() {

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDecorationComment(true);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void update() {
        textProject.setText("" + decorationProgress.projectName);
        textDate.setText("" + decorationProgress.createTime);
        // A null picture list counts as empty, which leaves the description and image row at their
        // layout defaults.
        int size = decorationProgress.decorationProgressPicList == null ? 0 : decorationProgress.decorationProgressPicList.size();
        if (size > 0) {
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            // The thumbnail size comes from the screen width minus 150 px, split three ways. For
            // example, 1080 gives (1080 - 150) / 3 = 310 px squares.
            int width = wm.getDefaultDisplay().getWidth() - 150;
            width = width / IMAGE_NUM;

            // Only the first picture entry is shown on this screen.
            DecorationProgress.PImage pImage = decorationProgress.decorationProgressPicList.get(0);
            textContent.setText("" + pImage.picDesc);

            if (!TextUtils.isEmpty(pImage.progressPicUrl)) {
                // progressPicUrl is a comma-separated list of relative paths. For example,
                // "a.jpg,b.jpg,c.jpg,d.jpg" splits into 4 paths, and the cap below keeps only the
                // first 3.
                String[] images = pImage.progressPicUrl.split(",");
                int length = images.length;
                if (length > IMAGE_NUM) {
                    length = IMAGE_NUM;
                }
                // One LayoutParams instance is shared by all thumbnails, so each gets the same
                // size and 6 px margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(6, 6, 6, 6);
                // Clearing first keeps repeated calls from stacking duplicate thumbnails.
                linearImages.removeAllViews();
                for (int i = 0; i < length; i++) {
                    ImageView imageView = new ImageView(this);
                    linearImages.addView(imageView, params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(imageUrl + images[i], imageView, options);
                }
            }
        }
    }

    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("装修进展");
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DecorationCommentActivity.this.finish();
            }
        });
    }

    private void doDecorationComment(boolean isAlert) {
        // paramsMap is a field reused across submissions, so it is cleared to drop keys left from
        // an earlier attempt.
        paramsMap.clear();
        paramsMap.put("progressId", "" + decorationProgress.progressId);
        paramsMap.put("commentType", "2");
        paramsMap.put("userId", userId);
        // The rating goes in as a float, while the other values are strings.
        paramsMap.put("score", ratingBar1.getRating());
        paramsMap.put("content", editContent.getText().toString().trim());
        try {
            // An exception here is only printed. The screen stays open and shows no error message.
            CallServices.insertComment(this, paramsMap, baseHanlder, isAlert, getResources().getString(R.string.loading_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        System.out.println("data ----------------> " + data);
        // mBaseData.code must be a decimal string for the parseInt below.
        BaseData mBaseData = JSON.parseObject(data, BaseData.class);
        // The dialog is closed before the result is inspected, so it goes away on success codes,
        // error codes and an unparsable reply alike.
        HttpRequests.stopProgressDialog();

        if (mBaseData != null) {
            switch (Integer.parseInt(mBaseData.code)) {
                case 0: {
                    if ("insertComment".equals(method)) {
                        ToastUtils.show(this, "发布评论成功");
                        Map<String, Object> map = new HashMap<String, Object>();

                        // The returned comment is assembled from the form, the current time and
                        // the stored nickname and avatar rather than from the server reply. This
                        // lets the caller show it without fetching it again.
                        DecorationComment decorationComment = new DecorationComment();
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sDateFormat.format(new Date());
                        decorationComment.commentTime = date;
                        decorationComment.content = editContent.getText().toString().trim();
                        decorationComment.nickName = PreferencesUtils.getString(this, "nickName");
                        // The float rating becomes text, for example 3.5 becomes "3.5".
                        decorationComment.score = "" + ratingBar1.getRating();
                        decorationComment.userPic = PreferencesUtils.getString(this, "userPic");

                        Intent intent = new Intent();
                        intent.putExtra("comment", decorationComment);
                        // The caller reads this under the key "comment" in its onActivityResult.
                        this.setResult(RESULT_OK, intent);
                        this.finish();
                    } else {
                        L.d("方法名错误");
                    }
                    break;
                }
                default: {
                    ToastUtils.show(this, mBaseData.desc);
                    break;
                }
            }
        }
    }
}
