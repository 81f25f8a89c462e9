package com.syvotix.ieltsatoefl;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import com.syvotix.ieltsatoefl.lighter.activity.PersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Test
    public void probe() {
        Jobs.login();
        PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("设置考试时间", 0)).setup().get();
        Jobs.settle(200);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
    }
}
