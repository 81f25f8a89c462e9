/*
 * Provides the writing-practice version of RecordBaseFragment. It requests the IELTS writing
 * correction list using the same signed-URL scheme as the other record lists. A tapped record
 * opens PracticeWritingLActivity with the host activity's bundle.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeWritingLActivity;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;

public class RecordWritingFragment extends RecordBaseFragment
{

    @Override
    protected void clickk(View view)
    {

    }

    @Override
    protected void recordItemToSomePracticeA()
    {
        mPracticeRecordActivity.toAWithBundle(PracticeWritingLActivity.class);
    }

    @Override
    protected void setURL()
    {
        // Takes seconds since the epoch plus MyApp.TIMEfromServer. This single value is MD5-signed
        // into Auth and also passed through U_Des.enciphertime for AuthTime.
        String time = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        url = "http://api.exam-service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=" +
                "YOUR_APP_KEY" +
                "&SafeVerity=" + "0" +
                "&action=" + "GetIELTSWritingCorrection" +
                "&UID=" + MyApp.uc_Uid +
                "&Auth=" + MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase() +
                "&AuthTime=" + U_Des.enciphertime(time);
    }
}
