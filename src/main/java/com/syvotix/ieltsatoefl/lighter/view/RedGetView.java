/*
 * Hidden overlay built from the view_red_get layout. The two-argument constructor inflates it, and
 * init finds the icon, close image and amount text, then sets the view GONE. show makes the view
 * visible and slides it and the icon down from 100 of their heights above over 600 ms. dismiss
 * slides them back up and sets the view GONE once the slide ends. setTextAmount sizes the currency
 * sign and the amount separately.
 */
package com.syvotix.ieltsatoefl.lighter.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.util.U_String;
import com.syvotix.ieltsatoefl.util.U_Validate;

public class RedGetView extends RelativeLayout {

    private Context mContext;

    private TranslateAnimation mShowAnimation,mDimissAnimation;

    private ImageView mIvredget,mIvredClose;
    private TextView mTvAmount;

    /**
     * 货币符号与金额的字号
     */
    private int mTextMoneySize = 16;
    private int mTextAmountSize = 32;

    public RedGetView(@NonNull Context context) {
        super(context);
    }

    public RedGetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this view and returns
        // it, so init searches inside it.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_red_get, this);
        init(layout);
    }

    public RedGetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(View layout) {

        mContext = getContext();

        // 显示动画
        initShowAnimation();
        // 隐藏动画
        initDismissAnimation();

        mIvredClose = (ImageView) layout.findViewById(R.id.iv_redget_close);
        mIvredget = (ImageView) layout.findViewById(R.id.iv_redget_icon);
        mTvAmount = (TextView) layout.findViewById(R.id.tv_redget_amount);

        // An empty listener makes the overlay clickable, so taps on its background stop here
        // instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        // Starts hidden until show() is called.
        setVisibility(GONE);
    }

    private void initShowAnimation() {
        // Y runs from -100 to 0 times the view's own height, so the view drops into its laid-out
        // spot from far above, while X stays at 0.
        mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -100.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAnimation.setRepeatCount(0);
        mShowAnimation.setDuration(600);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // show() has made it VISIBLE already; it stays so when the slide ends.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    private void initDismissAnimation() {
        // Reverse of the show slide: Y goes from 0 to -100 heights, so the view moves up and out.
        mDimissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -100.0f);
        mDimissAnimation.setRepeatCount(0);
        mDimissAnimation.setDuration(600);
        mDimissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only this end hook hides the view; dismiss() leaves it visible while the slide
                // runs.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void show() {
        // A GONE view is not drawn, so its animation would never run: show it first.
        setVisibility(VISIBLE);
        startAnimation(mShowAnimation);
        mIvredget.startAnimation(mShowAnimation);
    }

    public void dismiss() {
        startAnimation(mDimissAnimation);
        mIvredget.startAnimation(mDimissAnimation);
    }


    public void setOnCloseListener(OnClickListener onCloseListener) {
        // The same listener is set on the icon and on the close image, so tapping either one runs
        // it.
        mIvredget.setOnClickListener(onCloseListener);
        mIvredClose.setOnClickListener(onCloseListener);
    }


    public void setTextAmount(String textAmount) {
        SpannableString sp = new SpannableString(U_String.builder("￥", textAmount));
        // Index 0 gets the 16 sp size in pixels and indices 1 to the end get 32 sp. For a built
        // string of "￥8", the sign is small and "8" large.
        sp.setSpan(new AbsoluteSizeSpan(U_Validate.sp2px(mContext,mTextMoneySize)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(U_Validate.sp2px(mContext,mTextAmountSize)), 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAmount.setText(sp);
    }

}
