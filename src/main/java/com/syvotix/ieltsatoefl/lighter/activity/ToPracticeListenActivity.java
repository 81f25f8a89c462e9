/*
 * Shows a two-column grid of practice sections and opens a question list for the tapped one.
 * onCreate sets up the screen and calls three overridable hooks: setTitlee for the heading,
 * resetGridData to fill gridDatas, and toSomePracticeQuestionsA for the activity to open.
 * Subclasses reuse the whole flow by overriding those hooks. A tap stores a classification number
 * in mBundle and passes the target class to toAWithBundle.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.GridAdapter;
import com.syvotix.ieltsatoefl.model.ItemText;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 练习题列表界面
 */
public class ToPracticeListenActivity extends Base_A {

    GridAdapter mHomeAdapter;
    GridLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected TextView title;
    /**
     * Filled by resetGridData; it is protected so subclasses can add their own tiles.
     */
    protected ArrayList<ItemText> gridDatas = new ArrayList<>();

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicewritng);

        // On Lollipop and later the layout draws under a transparent status bar. KitKat gets the
        // translucent-status flag instead, and older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // title has to be looked up before setTitlee, since every override of it writes into this
        // view.
        title = (TextView) findViewById(R.id.title);
        setTitlee();
        initListeners(findViewById(R.id.back));
               /*初始化RecyclerView*/
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
               /*创建样式*/
        mLayoutManager = new GridLayoutManager(this, 2);
               /*设置布局管理器*/
        mRecyclerView.setLayoutManager(mLayoutManager);
               /*设置Adapter*/
        resetGridData();
        // resetGridData has already run just above, so the adapter is built over a filled list.
        mHomeAdapter = new GridAdapter(R.layout.text_drawabletop, gridDatas);
               /*设置固定大小*/
        mRecyclerView.setHasFixedSize(true);
        // Maps a grid position to the Classification value, so position 0 sends 1 and position 3
        // sends 4. It has four entries, so it covers grids of up to four tiles.
        final int[] Classifications = {1, 2, 3, 4};
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mBundle.putInt("Classification", Classifications[position]);
                toAWithBundle(toSomePracticeQuestionsA());
            }
        });
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    protected Class<? extends Activity> toSomePracticeQuestionsA() {
        return PracticeListenQuestionsLListActivity.class;
    }

    protected void setTitlee() {
        title.setText(R.string.listenPractices);
    }

    /**
     * Appends four tiles. Their order must match Classifications, so the second tile sends 2.
     */
    protected void resetGridData() {
        gridDatas.add(new ItemText("Section 1", 0, R.mipmap.ic_bug_report_black_18dp, 0, 0));
        gridDatas.add(new ItemText("Section 2", 0, R.mipmap.ic_bug_report_white_18dp, 0, 0));
        gridDatas.add(new ItemText("Section 3", 0, R.mipmap.ic_build_white_24dp, 0, 0));
        gridDatas.add(new ItemText("Section 4", 0, R.mipmap.ic_card_giftcard_black_18dp, 0, 0));
    }
}
