/*
 * A text variant of the shared title bar that inflates pub_common_title_bar_text into itself and
 * offers setters for a left icon, a center title, a right icon and a right text label. All three
 * constructors end in initView, so the children are found before any setter runs. Callers use
 * setCommonTitle for visibilities and background, then the content and click setters.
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

/**
 * 自定义公用标题栏View
 */
public class TitleBarViewText extends RelativeLayout {
    private Context mContext;
    private ImageView ivLeft;
    private TextView tv_right;
    private ImageView ivRight;
    private TextView tv_center;
    private RelativeLayout rl;

    public TitleBarViewText(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public TitleBarViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    public TitleBarViewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.pub_common_title_bar_text, this);

        ivLeft = (ImageView) findViewById(R.id.title_iv_left);
        ivRight = (ImageView) findViewById(R.id.title_iv_right);
        tv_center = (TextView) findViewById(R.id.title_tv_center);
        tv_right = (TextView) findViewById(R.id.title_tv_right);
        rl = (RelativeLayout) findViewById(R.id.title_rl);
    }


    /**
     * The four visibility ints are passed straight to setVisibility, so they must be View.VISIBLE,
     * INVISIBLE or GONE. The right icon and the right text are switched independently.
     */
    public void setCommonTitle(int isLeftVisible, int isCenterVisible, int IsIvRightVisible,
                               int IsTvRightVisible,int backrgoundResource) {
        ivLeft.setVisibility(isLeftVisible);
        ivRight.setVisibility(IsIvRightVisible);
        tv_right.setVisibility(IsTvRightVisible);
        tv_center.setVisibility(isCenterVisible);
        rl.setBackgroundResource(backrgoundResource);
    }
    public  void setTitleBgAlpha( int num){
        // Alpha from 0 to 255 acts on the drawable currently set as background, whether from the
        // layout or from setCommonTitle.
        rl.getBackground().setAlpha(num);
    }
    public void setIvRightVisibility(int isLeftVisible) {
        ivRight.setVisibility(isLeftVisible);

    }
    public void setTvRightVisibility(int isLeftVisible) {
        tv_right.setVisibility(isLeftVisible);

    }

    public void setIvLeft(int icon) {
        ivLeft.setImageResource(icon);
    }

    public void setIvRight(int icon) {
        ivRight.setImageResource(icon);
    }

    /**
     * Takes only a plain string, unlike setTitleText, which also accepts a resource id.
     */
    public void setTvRight(String title) {
        tv_right.setText(title);
    }

    public void setTitleText(int resId) {
        tv_center.setText(resId);
    }
    public void setTitleText(String resId) {
        tv_center.setText(resId);
    }

    public void setTvRightOnclick(OnClickListener listener) {
        tv_right.setOnClickListener(listener);
    }

    public void setIvRightOnclick(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }


    public void setIvLeftOnclick(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setIvLeftOnclickListener(final Activity ac) {
        // Clicking the left icon finishes the given activity. This replaces any listener set by
        // setIvLeftOnclick, and the reverse holds too.
        ivLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });
    }
}
