/*
 * Shows the full detail of one decoration progress entry: project, date, manager, phone, and every
 * picture entry's description and images stacked vertically. The commend flag decides whether the
 * existing comment or a comment button is shown. The button opens DecorationCommentActivity with
 * request code 100. When that screen returns RESULT_OK, onActivityResult copies the new comment
 * into decorationProgress, shows it and sets isDoneComment. Leaving through the title back button
 * or the back key then reports RESULT_OK to this screen's own caller.
 */
package com.garretor.citicfuturecity.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.entity.DecorationComment;
import com.garretor.citicfuturecity.entity.DecorationProgress;
import com.garretor.citicfuturecity.service.HttpRequests;
import com.garretor.citicfuturecity.utils.ToastUtils;
import com.garretor.citicfuturecity.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DecorationProgressDetailActivity extends BaseActivity {

    private TextView textDate;
    private TextView textProjectManager;
    private TextView textPhone;
    private ImageView imageCall;
    private LinearLayout linearImages;
    private TextView textProject;
    private RelativeLayout relativeComment;
    private Button buttonComment;

    private CircleImageView circleImage;
    private TextView textNick;
    private RatingBar ratingBar;
    private TextView textTime;
    private TextView textCommentContent;

    private DecorationProgress decorationProgress;
    private String imageUrl;
    /**
     * Caps the number of picture entries shown. It does not limit the images within an entry.
     */
    private static final int IMAGE_NUM = 20;
    private float score = 0;
    private Context mContext;
    /**
     * True only after a comment has come back from the comment screen. goBack reads it to decide
     * the result.
     */
    private boolean isDoneComment = false;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.goods_default)
            .showImageForEmptyUri(R.drawable.goods_default)
            .showImageOnLoading(R.drawable.goods_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    /**
     * Avatar images fall back to default_userpic instead of the goods placeholder.
     */
    private DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_userpic)
            .showImageForEmptyUri(R.drawable.default_userpic)
            .showImageOnLoading(R.drawable.default_userpic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_decoration_progress_detail);
        isDoneComment = false;
        imageUrl = getResources().getString(R.string.img_list_base_url);
        decorationProgress = (DecorationProgress) getIntent().getSerializableExtra("decoration");

        initTitleView();
        initView();
        initEvent();
        update();
    }

    /**
     * Hiding the button here means a second comment cannot be started once one is shown.
     */
    private void showCommentView() {
       relativeComment.setVisibility(View.VISIBLE);
        buttonComment.setVisibility(View.GONE);

        textNick.setText("" + decorationProgress.nickName);
        textTime.setText("" + decorationProgress.commentTime);
        textCommentContent.setText("" + decorationProgress.content);
        ImageLoader.getInstance().displayImage(imageUrl + decorationProgress.logoUrl, circleImage, headOptions);

        try {
            // A null or non-numeric score falls back to zero stars. For example, "4.0" shows 4
            // stars and "abc" shows 0.
            score = Float.parseFloat(decorationProgress.score);
        } catch (Exception e) {
            score = 0;
            e.printStackTrace();
        }

        ratingBar.setRating(score);
    }

    private void showCommentButton() {
        relativeComment.setVisibility(View.GONE);
        buttonComment.setVisibility(View.VISIBLE);
    }

    private void initView() {
        textProject = (TextView) findViewById(R.id.textProject);
        textDate = (TextView) findViewById(R.id.textDate);
        textProjectManager = (TextView) findViewById(R.id.textProjectManager);
        textPhone = (TextView) findViewById(R.id.textPhone);
        imageCall = (ImageView) findViewById(R.id.imageCall);
        linearImages = (LinearLayout) findViewById(R.id.linearImages);
        relativeComment = (RelativeLayout) findViewById(R.id.relativeComment);

        circleImage = (CircleImageView) findViewById(R.id.circleImage);
        textNick = (TextView) findViewById(R.id.textNick);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        textTime = (TextView) findViewById(R.id.textTime);
        textCommentContent = (TextView) findViewById(R.id.textCommentContent);
        buttonComment = (Button) findViewById(R.id.buttonComment);
    }

    private void initEvent() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        imageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the manager's number directly rather than opening the dialer
                // first.
                Intent  intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + decorationProgress.managerMobile));
                mContext.startActivity(intent);
            }
        });
        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("decoration", decorationProgress);
                intent.setClass(DecorationProgressDetailActivity.this, DecorationCommentActivity.class);
                // Request code 100 is the value onActivityResult checks to pick up the returned
                // comment.
                startActivityForResult(intent, 100);
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void update() {
        // When the extra is missing, none of the fields are filled and the views keep their layout
        // defaults.
        if (decorationProgress != null) {
            // "1" means a comment already exists and "0" means none yet. Any other value hides
            // both the comment block and the button and shows an error toast.
            if ("1".equals(decorationProgress.commend)) {
                showCommentView();
            } else if ("0".equals(decorationProgress.commend)){
                showCommentButton();
            } else {
                buttonComment.setVisibility(View.GONE);
                relativeComment.setVisibility(View.GONE);
                ToastUtils.show(mContext, "评论数据异常");
            }

            textPhone.setText("联系电话：" + decorationProgress.managerMobile);
            textDate.setText("" + decorationProgress.createTime);
            textProject.setText("" + decorationProgress.projectName);
            textProjectManager.setText("项目经理：" + decorationProgress.projectManager);

            int size = decorationProgress.decorationProgressPicList == null ? 0 : decorationProgress.decorationProgressPicList.size();
            // For example, 25 picture entries are trimmed to the first 20.
            if (size > IMAGE_NUM) {
                size = IMAGE_NUM;
            }
            // A width of -1 is MATCH_PARENT, so each image fills the row width and
            // adjustViewBounds sets its height from the picture's aspect ratio.
            int imageWidth = -1;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 0, 0);
            linearImages.removeAllViews();
            for (int i = 0; i < size; i++) {
                DecorationProgress.PImage pImage = decorationProgress.decorationProgressPicList.get(i);
                String content = pImage.picDesc;
                // A null or empty description adds no TextView, so no blank rows appear between
                // images.
                if (content != null && !"".equals(content)) {
                    TextView textView = new TextView(this);
                    textView.setText("" + content);
                    linearImages.addView(textView, params);
                }
                if (!TextUtils.isEmpty(pImage.progressPicUrl)) {
                    // Every comma-separated image in the entry is shown here, unlike the
                    // three-image cap on the comment screen.
                    String[] images = pImage.progressPicUrl.split(",");
                    int length = images.length;
                    for (int j = 0; j < length; j++) {
                        ImageView imageView = new ImageView(this);
                        linearImages.addView(imageView, params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setAdjustViewBounds(true);
                        ImageLoader.getInstance().displayImage(imageUrl + images[j], imageView, options);
                    }
                }
            }
        }
    }

    private void goBack() {
        // RESULT_OK is set only when a comment was posted during this visit. Otherwise the default
        // result is returned.
        if (isDoneComment) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press goes through goBack so the result is set the same way as with the
        // title back button.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        goBack();
        return true;    //已处理
    }

    @Override
    public void successCallBack(String method, int status, String data) {
        super.successCallBack(method, status, data);
        HttpRequests.stopProgressDialog();
    }

    @Override
    public void failCallBack(String method, String error) {
        super.failCallBack(method, error);
    }

    @Override
    public void initTitleView() {
        super.initTitleView();
        titleTxt.setText("装修进展");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 评论成功,获取数据
        if (100 == requestCode && RESULT_OK == resultCode) {
            DecorationComment decorationComment =  (DecorationComment)data.getSerializableExtra("comment");
            // The avatar path is stored in logoUrl because showCommentView loads that field with
            // the imageUrl prefix.
            decorationProgress.logoUrl = decorationComment.userPic;
            decorationProgress.commend = "1";
            decorationProgress.content = decorationComment.content;
            decorationProgress.score = decorationComment.score;
            decorationProgress.nickName = decorationComment.nickName;
            decorationProgress.commentTime = decorationComment.commentTime;
            showCommentView();
            // Setting the flag makes the next goBack report RESULT_OK to this screen's caller.
            isDoneComment = true;
        }
    }
}
