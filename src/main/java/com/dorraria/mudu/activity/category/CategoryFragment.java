/*
 * Shows the book categories as a list of group titles, each followed by rows of up to three
 * clickable category names. On view creation a progress dialog opens, the list cached from the
 * last successful fetch is drawn at once, and then a fresh list is requested from the server. A
 * good reply redraws the list and replaces the cache, so both paths end in refreshUI, which clears
 * the container and closes the dialog. Tapping a category opens BookListActivity with that
 * category's group type, name and id.
 */
package com.dorraria.mudu.activity.category;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookListActivity;
import com.dorraria.mudu.baseelement.BaseFragment;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CategoryBean;
import com.dorraria.mudu.http.bean.MainCategoryBean;
import com.dorraria.mudu.http.result.GetCategoryListResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.List;

import org.xutils.common.Callback;

/**
 * 分类
 */
public class CategoryFragment extends BaseFragment {

    public static final String TAG = "com.dorraria.mudu.activity.category.CategoryFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is closed by refreshUI, or by the failure branches of the request; if the
        // cache is empty, it stays up until the server answers.
        DialogProgress.show(getActivity());
        // Runs synchronously on the UI thread, since refreshUI touches views
        new TaskLoadLocal().doInBackground(null);
        loadCategory();
    }

    private void loadCategory() {
        // The request carries no parameters, only the "get_category" action.
        HttpCore.post(null, Conf.Url.GetUrLOfProdouct(), "get_category", new Callback.CommonCallback<GetCategoryListResult>() {
            @Override
            public void onSuccess(GetCategoryListResult result) {
                // A fragment that left its activity before the reply has nothing to draw into.
                if (getActivity() == null) return;
                if (result.result.equals("1")) {
                    // refreshUI clears the container first, so this replaces any list already
                    // drawn from the cache instead of adding to it.
                    refreshUI(result.data);
                    // The saved JSON is what TaskLoadLocal reads on the next launch, so it must
                    // stay a list of MainCategoryBean.
                    JSPUtils.put(getActivity(), "categoryList", JSON.toJSONString(result.data));
                } else {
                    DialogProgress.dismiss();
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the spinner is closed here; whatever the cache drew stays on screen.
                DialogProgress.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Reads the JSON saved under "categoryList" and draws it if it holds at least one group; a
     * missing key yields "" and draws nothing.
     */
    class TaskLoadLocal extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            final String json = (String) JSPUtils.get(getActivity(), "categoryList", "");
            List<MainCategoryBean> list = JSON.parseArray(json, MainCategoryBean.class);
            if (list != null && list.size() > 0) {
                refreshUI(list);
            }
            return null;
        }
    }

    /**
     * Each group adds a title row tagged with its bean, then ceil(n/3) rows of three cells. If the
     * container is not found, nothing is built, but the progress dialog is still dismissed.
     */
    private void refreshUI(List<MainCategoryBean> list) {
        LinearLayout scrollView = (LinearLayout) getActivity().findViewById(R.id.ll_content);
        if (scrollView != null) {
            scrollView.removeAllViews();
            for (MainCategoryBean rootBean : list) {
                View titleRow = getActivity().getLayoutInflater().inflate(R.layout.item_category_title, null);
                TextView title = (TextView) titleRow.findViewById(R.id.tv_title);
                title.setText(rootBean.name);
                titleRow.setTag(rootBean);
                scrollView.addView(titleRow);

                if (rootBean.child != null) {
                    // Three categories per row
                    final int rowsCount = (int) Math.ceil((double) rootBean.child.size() / 3);
                    for (int m = 0; m < rowsCount; m++) {
                        View rowView = getActivity().getLayoutInflater().inflate(R.layout.item_category_row, null);
                        TextView tv1 = (TextView) rowView.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) rowView.findViewById(R.id.tv2);
                        TextView tv3 = (TextView) rowView.findViewById(R.id.tv3);
                        // Cells start blank so that unused slots in a short last row show nothing.
                        tv1.setText("");
                        tv2.setText("");
                        tv3.setText("");
                        CategoryBean bean;
                        // Index m*3 always exists because rowsCount is rounded up from size/3, so
                        // every row has at least its first cell filled.
                        bean = rootBean.child.get(m * 3);
                        // The child takes its parent's type so the click handler can pass it on
                        // without looking up the group.
                        bean.type = rootBean.type;
                        tv1.setText(bean.categoryName);
                        tv1.setTag(bean);
                        tv1.setOnClickListener(mOnClicListener);
                        // Later cells get a bean, text and listener only when the index is in
                        // range; in the 7-child example, tv2 and tv3 of the last row stay blank
                        // and do nothing when tapped.
                        if (m * 3 + 1 < rootBean.child.size()) {
                            bean = rootBean.child.get(m * 3 + 1);
                            bean.type = rootBean.type;
                            tv2.setText(bean.categoryName);
                            tv2.setTag(bean);
                            tv2.setOnClickListener(mOnClicListener);
                        }
                        if (m * 3 + 2 < rootBean.child.size()) {
                            bean = rootBean.child.get(m * 3 + 2);
                            bean.type = rootBean.type;
                            tv3.setText(bean.categoryName);
                            tv3.setTag(bean);
                            tv3.setOnClickListener(mOnClicListener);
                        }
                        View lin_bottom = rowView.findViewById(R.id.line_bottom);
                        // Only the last row of each group shows its bottom divider, which
                        // separates it from the next group's title.
                        lin_bottom.setVisibility(m == rowsCount - 1 ? View.VISIBLE : View.GONE);
                        scrollView.addView(rowView);
                    }
                }
            }
        }
        DialogProgress.dismiss();
    }

    View.OnClickListener mOnClicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only cells whose bean was set in refreshUI have this listener, so the tag here is
            // always a CategoryBean.
            CategoryBean bean = (CategoryBean) v.getTag();
            BookListActivity.launchCategory(getActivity(), bean.type, bean.categoryName, bean.categoryId);
        }
    };


}
