/*
 * A shared title bar that inflates pub_common_title_bar into itself and offers setters for its
 * icons, center text, avatar, background and unread-count badges. Every constructor ends in
 * initView, so the child views are looked up before any setter runs. Callers use setCommonTitle
 * for visibilities and background, then the icon, text and click setters. The badge on the second
 * left icon is built in initView, but the badge on the first left icon exists only after
 * setIvLeftinit is called.
 */
package com.selterel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterel.mthumbstreet.R;
import com.selterel.utils.LogUtil;
import com.selterel.utils.ToolImage;

/**
 * 自定义公用标题栏View
 */
public class TitleBarView extends RelativeLayout {
    private Context mContext;
    private ImageView ivLeft;
    private ImageView ivLeft2;
    private ImageView ivRight1;
    private ImageView ivRight2;
    private TextView tv_center;
    private RelativeLayout rl;
    /**
     * Null until setIvLeftinit runs, and setIvLeftNum dereferences it.
     */
    private BadgeView badge1;
    /**
     * Created in initView and anchored to ivLeft2, so setIvLeft2Num works right after
     * construction.
     */
    private BadgeView badge2;
    private CircularImage userimg;
    private TextView tv_center_drawable;
    public TitleBarView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.pub_common_title_bar, this);
        ivLeft = (ImageView) findViewById(R.id.title_iv_left);
        ivLeft2= (ImageView) findViewById(R.id.title_iv_left2);
        ivRight1 = (ImageView) findViewById(R.id.title_iv_right1);
        ivRight2 = (ImageView) findViewById(R.id.title_iv_right2);
        tv_center = (TextView) findViewById(R.id.title_tv_center);
        tv_center_drawable = (TextView) findViewById(R.id.title_tv_center_drawable);
        rl = (RelativeLayout) findViewById(R.id.title_rl);
        badge2=new BadgeView(mContext,ivLeft2);
        userimg=(CircularImage) findViewById(R.id.title_iv_center);
    }


    /**
     * Each visibility argument is passed straight to setVisibility, so it must be View.VISIBLE,
     * INVISIBLE or GONE. The last argument is a drawable resource id for the bar background.
     */
    public void setCommonTitle(int isLeftVisible, int isCenterVisible, int isRightVisible1,
                               int isRightVisible2,int backrgoundResource) {
        ivLeft.setVisibility(isLeftVisible);
        ivRight1.setVisibility(isRightVisible1);
        ivRight2.setVisibility(isRightVisible2);
        tv_center.setVisibility(isCenterVisible);
        rl.setBackgroundResource(backrgoundResource);
    }
    public  void setCenterImage(String url){
        // Made visible here because nothing else in this class shows the center avatar.
        userimg.setVisibility(VISIBLE);
        ToolImage.displayImage(url,userimg);
    }
    public  void setTitleBgAlpha( int num){
        // Drawable alpha runs from 0 (transparent) to 255 (opaque) and acts on the background set
        // by setCommonTitle or the layout; for example, 128 gives half transparency.
        rl.getBackground().setAlpha(num);
    }
    public void setLeft2Visibility(int isLeftVisible) {
        ivLeft2.setVisibility(isLeftVisible);

    }
    public void setLeft2OnclickListener(OnClickListener listener) {
        ivLeft2.setOnClickListener(listener);
    }
    public void setIvLeft2(int icon) {
        ivLeft2.setImageResource(icon);
    }
    public  void setIvLeft2Num(int num){
        // Only a positive count shows the badge, with the number as its text (3 shows "3"). Zero
        // or a negative count hides it.
        if(num>0){
            badge2.setText(String.valueOf(num));
            badge2.show();
            LogUtil.i("角标2","显示");
        }else{
            badge2.hide();
            LogUtil.i("角标2","不显示");
        }
    }

    public void setIvLeft(int icon) {
        ivLeft.setImageResource(icon);
    }

    public void setIvLeftinit(){
        // Must run before setIvLeftNum, because initView does not create the first badge.
        badge1=new BadgeView(mContext,ivLeft);
    }
    public  void setIvLeftNum(int num){
        // Same rule as setIvLeft2Num: positive counts are shown, and anything else hides the
        // badge.
        if(num>0){
            badge1.setText(String.valueOf(num));
            badge1.show();
            LogUtil.i("角标","显示");
        }else{
            badge1.hide();
            LogUtil.i("角标","不显示");
        }
    }
    public void setIvRight1(int icon) {
        ivRight1.setImageResource(icon);
    }
    public void setIvRight2(int icon) {
        ivRight2.setImageResource(icon);
    }

    public void setTitleText(int resId) {
        tv_center.setText(resId);
    }
    public void setTitleText(String resId) {
        tv_center.setText(resId);
    }
    public void setTitleTextDrawable(String resId) {
        // This second center label is made visible here; otherwise it stays as the layout sets it.
        tv_center_drawable.setVisibility(VISIBLE);
        tv_center_drawable.setText(resId);
    }

    public void setTitleTextOnclick(OnClickListener listener) {
        // The listener goes on the second center label, not on the label that setTitleText fills.
        tv_center_drawable.setOnClickListener(listener);
    }

    public void setIvLeftOnclick(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setIvLeftOnclickListener(final Activity ac) {
        // Clicking the left icon finishes the given activity. This replaces any listener set by
        // setIvLeftOnclick, and setIvLeftOnclick replaces this one in turn.
        ivLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });
    }
    public void setIvRight1OnclickListener(OnClickListener listener) {
        ivRight1.setOnClickListener(listener);
    }
    public void setIvRight2OnclickListener(OnClickListener listener) {
        ivRight2.setOnClickListener(listener);
    }
}
