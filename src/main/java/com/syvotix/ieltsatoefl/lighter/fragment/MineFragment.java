/*
 * Builds the "mine" screen from two lists and a logout button. The first list holds eight fixed
 * text rows, and the click switch maps each tap position to the activity to open. The second holds
 * two switch rows whose state is read from and written back to U_SP. The avatar and nickname are
 * reloaded from U_SP in each onStart. Both lists rely on their order: mines positions match the
 * switch cases, and a switch row's index in switches picks the setting it saves.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.AboutUsActivity;
import com.syvotix.ieltsatoefl.lighter.activity.MyDiscountsActivity;
import com.syvotix.ieltsatoefl.lighter.activity.OrdersActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PersonInfoActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeRecordActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToLoginOrRegirstActivity;
import com.syvotix.ieltsatoefl.lighter.activity.WordListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.YTListActivity;
import com.syvotix.ieltsatoefl.lighter.adapter.MineAdapter;
import com.syvotix.ieltsatoefl.lighter.widget.RoundImage;
import com.syvotix.ieltsatoefl.model.ItemText;
import com.syvotix.ieltsatoefl.model.ItemYesOrNo;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 我的: avatar and nickname, the rows leading to the user's screens, the push and auto-download
 * switches kept in U_SP, and logout.
 */
public class MineFragment extends Base_F {
    RoundImage headPic;
    TextView nickName;
    RecyclerView mRecyclerView, mSwitchRecyclerView;
    BaseQuickAdapter mMineAdapter, mSwitchAdapter;
    final ArrayList<ItemText> mines = new ArrayList<>();
    final ArrayList<ItemYesOrNo> switches = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        headPic = f(R.id.headPic);
        nickName = f(R.id.nickName);
        // Order must match the cases in the click listener. Position 7 (设置) has no case, so
        // tapping it opens nothing.
        mines.add(new ItemText("个人信息"));
        mines.add(new ItemText("练习记录"));
        mines.add(new ItemText("生词本"));
        mines.add(new ItemText("我的收藏"));
        mines.add(new ItemText("我的订单"));
        mines.add(new ItemText("我的优惠"));
        mines.add(new ItemText("关于我们"));
        mines.add(new ItemText("设置"));
        mRecyclerView = f(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mMineAdapter = new MineAdapter(R.layout.item_tex, mines);
        mMineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position) {
                    case 0:
                        toAty(PersonInfoActivity.class);
                        break;
                    case 1:
                        toAty(PracticeRecordActivity.class);
                        break;
                    case 2:
                        toAty(WordListActivity.class);
                        break;
                    case 3:
                        // The favourites row reuses YTListActivity with IS_COLLECT set to true.
                        startActivity(new Intent(mActivity, YTListActivity.class).putExtra(YTListActivity.IS_COLLECT, true));
                        break;
                    case 4:
                        toAty(OrdersActivity.class);
                        break;
                    case 5:
                        toAty(MyDiscountsActivity.class);
                        break;
                    case 6:
                        toAty(AboutUsActivity.class);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mMineAdapter);

        // Each row is built from the stored setting, with yes holding the value and no its
        // opposite.
        switches.add(new ItemYesOrNo("接收推送", U_SP.getAcceptPushOr(), !U_SP.getAcceptPushOr()));
        switches.add(new ItemYesOrNo("自动下载", U_SP.getAutoLoadOr(), !U_SP.getAutoLoadOr()));
        mSwitchRecyclerView = f(R.id.switches);
        mSwitchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mSwitchAdapter = new BaseQuickAdapter<ItemYesOrNo, BaseViewHolder>(R.layout.item_yesorno, switches) {
            @Override
            protected void convert(BaseViewHolder helper, final ItemYesOrNo item) {
                helper.setText(R.id.textt, item.title);
                CheckBox yesOr = helper.getView(R.id.yesOr);
                // The old listener is cleared first, because on a recycled row setChecked would
                // otherwise fire the previous item's listener and save its value.
                yesOr.setOnCheckedChangeListener(null);
                yesOr.setChecked(item.yes);
                yesOr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Updating the item keeps the row correct when it is rebound later.
                        item.yes = isChecked;
                        item.no = !isChecked;
                        // The row's index decides the setting: index 0 is 接收推送, any other index is
                        // 自动下载.
                        if (switches.indexOf(item) == 0) {
                            U_SP.saveAcceptPushOr(isChecked);
                        } else {
                            U_SP.saveAutoLoadOr(isChecked);
                        }
                    }
                });
            }
        };
        mSwitchRecyclerView.setAdapter(mSwitchAdapter);
        // Logout is the only view registered for clickk.
        initListener(f(R.id.logout));
    }

    @Override
    public void onStart() {
        // Runs on every start so that edits made in PersonInfoActivity show up when the user
        // returns.
        setHead();
        super.onStart();
    }

    private void setHead() {
        String imgg = U_SP.getImgg();
        // Falls back to the bundled head image both when no path is stored and when decodeFile
        // cannot read the file and returns null.
        Bitmap head = TextUtils.isEmpty(imgg) ? null : BitmapFactory.decodeFile(imgg);
        if (head != null) {
            headPic.setImageBitmap(head);
        } else {
            headPic.setImageResource(R.mipmap.head);
        }
        nickName.setText(U_SP.getNickName());
    }

    @Override
    protected void clickk(View view) {
        switch (view.getId()) {
            case R.id.logout:
                // After U_SP.logout the login screen is started, and the host activity is finished
                // so Back does not return to this screen.
                U_SP.logout();
                toAty(ToLoginOrRegirstActivity.class);
                mActivity.finish();
                break;
        }
    }
}
