/*
 * Hidden overlay built from the view_packet layout. The two-argument constructor inflates it, and
 * init finds the icon, close image, amount text and See button, then sets the view GONE. show
 * makes the view visible and slides it and its icon down into place over 600 ms; dismiss slides
 * them up and sets the view GONE when the slide ends. Callers set the amount and the two click
 * listeners, and all of these need init to have run first.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.util.U_String;
import com.syvotix.ieltsatoefl.util.U_Validate;

public class PacketView extends RelativeLayout {

    private Context mContext;

    /**
     * Built once in init and reused on every show or dismiss; each runs once, with repeat count 0,
     * for 600 ms.
     */
    private TranslateAnimation mShowAnimation,mDimissAnimation;

    private ImageView mIvPacket,mIvClose;
    private TextView mTvAmount;
    private Button mBtnSee;

    /**
     * 货币符号与金额的字号
     */
    private int mTextMoneySize = 16;
    private int mTextAmountSize = 32;

    public PacketView(@NonNull Context context) {
        super(context);
    }

    public PacketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this RelativeLayout
        // and returns this view, so init's lookups search inside it.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_packet, this);
        init(layout);
    }

    public PacketView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(View layout) {

        // Kept only for the sp-to-pixel conversions in setTextAmount.
        mContext = getContext();

        // 显示动画
        initShowAnimation();
        // 隐藏动画
        initDismissAnimation();

        mIvPacket = (ImageView) layout.findViewById(R.id.iv_packet_icon);
        mBtnSee = (Button) layout.findViewById(R.id.btn_packet_see);
        mIvClose = (ImageView) layout.findViewById(R.id.iv_packet_close);
        mTvAmount = (TextView) layout.findViewById(R.id.tv_packet_amount);

        // An empty listener makes the overlay clickable, so taps on its background are consumed
        // here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        // Starts hidden, so nothing is drawn until show() is called.
        setVisibility(GONE);
    }

    private void initShowAnimation() {
        // Y runs from -100 to 0 times the view's own height, so the view starts 100 heights above
        // its laid-out spot and moves down to it, while X stays at 0.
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
                // show() has made it VISIBLE already; it stays so when the slide has finished.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    private void initDismissAnimation() {
        // Reverse of the show slide: Y goes from 0 to -100 times the view's height, moving the
        // view up and out.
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
                // Only this end hook hides the view; dismiss() leaves the visibility alone until
                // the slide completes.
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
        mIvPacket.startAnimation(mShowAnimation);
    }

    public void dismiss() {
        startAnimation(mDimissAnimation);
        mIvPacket.startAnimation(mDimissAnimation);
    }

    public void setOnSeeListener(OnClickListener onClickListener) {
        // Runs when the See button is tapped; the close image is wired separately through
        // setOnCloseListener.
        mBtnSee.setOnClickListener(onClickListener);
    }

    public void setOnCloseListener(OnClickListener onCloseListener) {
        mIvClose.setOnClickListener(onCloseListener);
    }

    public void setTextAmount(String textAmount) {
        SpannableString sp = new SpannableString(U_String.builder("￥", textAmount));
        // The first character gets mTextMoneySize and every later one mTextAmountSize, each
        // converted from sp to pixels. If the built string is "￥12.50", the sign draws at 16 sp
        // and "12.50" at 32 sp.
        sp.setSpan(new AbsoluteSizeSpan(U_Validate.sp2px(mContext,mTextMoneySize)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(U_Validate.sp2px(mContext,mTextAmountSize)), 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAmount.setText(sp);
    }
}
