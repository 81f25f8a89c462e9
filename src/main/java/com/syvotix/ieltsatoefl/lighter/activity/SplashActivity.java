/*
 * Launch screen that shows the splash layout full-screen and, once it starts, routes the user
 * onward and closes itself. The first launch goes to the guide and clears the first-run flag.
 * Later launches go to the main screen when logged in, otherwise to login or registration.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvotix.ieltsatoefl.MainActivity;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.util.U_SP;

public class SplashActivity extends Activity {
    private String links;
    private String linkspath;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
        view = View.inflate(this, R.layout.splash, null);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        // Routing runs on every onStart and always ends with finish, so the splash is visible only
        // briefly.
        LoginOr();
        super.onStart();
    }

    private Object getSplashImgUri() {
        // Returns the stored path when present, otherwise the resource id of the bundled guide
        // image.
        return TextUtils.isEmpty(linkspath) ? R.mipmap.guidepage1 : linkspath;

    }


    private void showMain() {
        // A three-second fade-in whose end runs the same routing.
        AlphaAnimation start_anima = new AlphaAnimation(0f, 1f);
        start_anima.setDuration(3000);
        view.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LoginOr();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void LoginOr() {
        if (U_SP.openFirstTime()) {
            // The flag is cleared before the guide starts, so every later launch takes the login
            // check instead.
            U_SP.openfisrttimenot();
            startActivity(new Intent(this, GuideActivity.class));
        } else if (U_SP.hasLogined()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, ToLoginOrRegirstActivity.class));
        }
        finish();
    }

    private View view;

}
