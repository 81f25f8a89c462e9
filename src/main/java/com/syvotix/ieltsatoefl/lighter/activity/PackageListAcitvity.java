/*
 * Shows the course packages for one classification passed in mBundle, fetched from the server and
 * merged into one list grouped by teacher tier. getDatas picks the title from the classification
 * and calls getPacages. getPacages's callback appends the response's packages; for the combined
 * writing classification 56, it first issues a second request for type 6 before showing the list.
 * Tapping a package passes it, with the response's description, to PackageTopayDetailActivity.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.PackageInf;
import com.syvotix.ieltsatoefl.model.TigPackages;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 套餐列表
 */
public class PackageListAcitvity extends BaseList_A {

    /**
     * Holds the latest response; after a combined 56 load, this is the type-6 response.
     */
    public TigPackages mTigPackages;
    /**
     * Is 56 only between the first and second request of a combined load. It is reset to 0 before
     * the second request, so the chain stops after two requests.
     */
    int combinedType;
    /**
     * Sent as the request type; during a combined load it is changed to 5 and then to 6.
     */
    int type;
    final ArrayList<PackageInf> packages = new ArrayList<>();
    /**
     * Taken from the latest response and passed on as "LID" when a package is tapped.
     */
    String description;

    @Override
    protected void getAdapter() {
        easyRefreshLayout.setEnablePullToRefresh(false);
        easyRefreshLayout.setEnableLoadMore(false);
        mHomeAdapter = new BaseQuickAdapter<PackageInf, BaseViewHolder>(R.layout.item_textwithflow, packages) {
            TextView name, price, teachertype;
            // Records which row shows each tier's badge, indexed Examiner 0, Professor 1,
            // Professional 2, Famous 3. It stores the 1-based layout position, so 0 means no row
            // has been chosen yet.
            final int tophideOr[] = new int[]{0, 0, 0, 0};

            @Override
            protected void convert(BaseViewHolder helper, PackageInf item) {
                name = helper.getView(R.id.name);
                price = helper.getView(R.id.price);
                teachertype = helper.getView(R.id.teacherType);
                name.setText(item.CourseTitle);
                price.setText("￥ " + item.Price);
                ((TextView) helper.getView(R.id.classtime)).setText(item.CourseQuantity + "课时");
                helper.setText(R.id.classtimes, item.EffectiveMonths + "个月课程");
                String teachertyp = item.TeacherType;
                // Adding 1 keeps every real position apart from the unset value 0.
                int p = helper.getLayoutPosition() + 1;
                // An empty or unrecognised TeacherType leaves the row's background and badge as
                // they were.
                if (!TextUtils.isEmpty(teachertyp))
                    switch (teachertyp) {
                        case "Examiner":
                            helper.getView(R.id.bgforpk).setBackgroundResource(R.drawable.national11);
                            // The first row of a tier to be bound claims the badge, and only that
                            // row shows it on later binds. For example, rows Examiner, Examiner,
                            // Professor bound top-down show badges on rows 1 and 3 and hide the
                            // badge on row 2.
                            if (tophideOr[0] == 0 || tophideOr[0] == p) {
                                tophideOr[0] = p;
                                teachertype.setVisibility(View.VISIBLE);
                                teachertype.setText("考官级");
                            } else teachertype.setVisibility(View.GONE);
                            break;
                        case "Professional":
                            helper.getView(R.id.bgforpk).setBackgroundResource(R.drawable.national33);
                            if (tophideOr[2] == 0 || tophideOr[2] == p) {
                                tophideOr[2] = p;
                                teachertype.setVisibility(View.VISIBLE);
                                teachertype.setText("专业A级");
                            } else teachertype.setVisibility(View.GONE);
                            break;
                        case "Famous":
                            helper.getView(R.id.bgforpk).setBackgroundResource(R.drawable.national44);
                            if (tophideOr[3] == 0 || tophideOr[3] == p) {
                                tophideOr[3] = p;
                                teachertype.setVisibility(View.VISIBLE);
                                teachertype.setText("名师级");
                            } else teachertype.setVisibility(View.GONE);
                            break;
                        case "Professor":
                            helper.getView(R.id.bgforpk).setBackgroundResource(R.drawable.national22);
                            if (tophideOr[1] == 0 || tophideOr[1] == p) {
                                tophideOr[1] = p;
                                teachertype.setVisibility(View.VISIBLE);
                                teachertype.setText("教授级");
                            } else teachertype.setVisibility(View.GONE);
                            break;
                    }
            }
        };
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The chosen package goes under the key "套餐" and the response description under
                // "LID" for the detail screen.
                mBundle.putParcelable("套餐", packages.get(position));
                mBundle.putString("LID", description);
                toAWithBundle(PackageTopayDetailActivity.class);
            }
        });
    }

    @Override
    protected void getDatas() {
        String title = null;
        // "Classification" selects both the title and the request type; a value not listed leaves
        // the title null.
        type = mBundle.getInt("Classification");
        switch (type) {
            case 1:
                title = "高分强化单项课程";
                break;
            case 2:
                title = "综合套餐";
                break;
            case 3:
                title = "考前冲刺单项课程";
                break;
            case 4:
                title = "G类雅思单项课程";
                break;

            case 5:
                title = "写作批改次卡";
                break;
            case 6:
                title = "写作精改次卡";
                break;
            case 56:
                title = "写作套餐";
                break;
        }
        this.title.setText(title);
        getPacages();
    }

    private void getPacages() {
        // A combined load runs this twice, once for each request.
        dialog.show();
        // 56 loads type 5 first, then type 6
        if(type==56){
            combinedType = type;
            type=5;
        }
        String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        Requestt.post("http://api.example/ECI/waijiao/Waijiao_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetTIGPackage" + "&type=" + type + "&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new MyStringCallback<TigPackages>() {
            @Override
            protected void onNullData() {
                // An empty answer closes the screen, including one from the second request of a
                // combined load.
                if (dialog != null) dialog.dismiss();
                showToast("本类套餐暂时没上线可以试下其它类哦");
                finish();
            }

            @Override
            public void onSuccess(TigPackages data) {
                mTigPackages = data;
                description = mTigPackages.description;
                // Tiers are appended in the order Examiner, Professor, Professional, Famous, which
                // keeps each tier's rows together for the badge logic. Null or empty tiers are
                // skipped.
                if (!(data.packageData.Examiner == null || data.packageData.Examiner.isEmpty())) {
                    packages.addAll(data.packageData.Examiner);
                }
                if (!(data.packageData.Professor == null || data.packageData.Professor.isEmpty())) {
                    packages.addAll(data.packageData.Professor);
                }
                if (!(data.packageData.Professional == null || data.packageData.Professional.isEmpty())) {
                    packages.addAll(data.packageData.Professional);
                }
                if (!(data.packageData.Famous == null || data.packageData.Famous.isEmpty())) {
                    packages.addAll(data.packageData.Famous);
                }

                // For 56, the type-5 rows stay and type becomes 6, so the second request appends
                // its rows after them. The list is shown only after that second request.
                if (combinedType == 56) {
                    type++;
                    combinedType = 0;
                    getPacages();
                } else {
                    if (!packages.isEmpty()) {
                        mHomeAdapter.notifyDataSetChanged();
                    } else {
                        // With no packages at all, the list view is hidden instead of showing an
                        // empty list.
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    if (dialog != null) dialog.dismiss();
                }
            }

            @Override
            public Class getType() {
                return TigPackages.class;
            }

            @Override
            protected void onErr() {
                if (dialog != null) dialog.dismiss();
                // A failed request closes the screen after the toast.
                showToast(getString(R.string.makeorderfailed));
                finish();
            }
        });
    }

    /**
     * Empty because getDatas sets the title from the classification.
     */
    @Override
    protected void settitlebar() {
    }

}
