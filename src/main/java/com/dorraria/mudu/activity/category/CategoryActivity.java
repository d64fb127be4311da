/*
 * Shows the book category tree: each main category becomes a title row, followed by rows that hold
 * up to three subcategories. onCreate first draws the tree saved from an earlier visit, then asks
 * the server for fresh data. The server answer redraws the screen and replaces the saved copy.
 * refreshUI clears the container on each call, so the later network draw replaces the cached one.
 * Tapping any subcategory opens the book list for that category, and either search control opens
 * the search screen.
 */
package com.dorraria.mudu.activity.category;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JSPUtils;
import com.dorraria.mudu.Conf;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookListNewActivity;
import com.dorraria.mudu.activity.search.SearchActivity;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.HttpCore;
import com.dorraria.mudu.http.bean.CategoryBean;
import com.dorraria.mudu.http.bean.MainCategoryBean;
import com.dorraria.mudu.http.result.GetCategoryListResult;
import com.dorraria.mudu.widget.DialogProgress;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.category_fragment)
public class CategoryActivity extends BaseActivity {


    public static final String TAG = "com.dorraria.mudu.activity.category.CategoryFragment";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshUI dismisses this dialog on every path, and loadCategory dismisses it when the
        // server answers with a failure or cannot be reached.
        DialogProgress.show(this);
        // doInBackground is called directly inside runOnUiThread, not through execute(). Because
        // onCreate already runs on the main thread, the cache read and any cached redraw finish
        // here, before loadCategory sends its request.
        final TaskLoadLocal task = new TaskLoadLocal();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.doInBackground(null);
            }
        });

        loadCategory();

        // The search bar and its text view each get their own listener, so a tap on either one
        // opens SearchActivity.
        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
            }
        });


    }


    /**
     * Posts the "get_category" action with no parameters to the product URL. Only result "1"
     * counts as success.
     */
    private void loadCategory() {
        HttpCore.post(null, Conf.Url.GetUrLOfProdouct(), "get_category", new Callback.CommonCallback<GetCategoryListResult>() {
            @Override
            public void onSuccess(GetCategoryListResult result) {
                if (result.result.equals("1")) {
                    refreshUI(result.data);
                    // The list is saved only after it has been drawn, as the JSON that
                    // TaskLoadLocal parses on the next visit. A failed request leaves the earlier
                    // copy in place.
                    JSPUtils.put(CategoryActivity.this, "categoryList", JSON.toJSONString(result.data));
                } else {
                    DialogProgress.dismiss();
                    Toast.makeText(CategoryActivity.this, result.message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogProgress.dismiss();
                Toast.makeText(CategoryActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }




    /**
     * 从缓存加载分类
     */
    class TaskLoadLocal extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            // A missing cache comes back as the empty default, and the size check below skips
            // drawing when it parses to nothing. In that case the layout keeps whatever it already
            // shows.
            String jsonCate = (String) JSPUtils.get(CategoryActivity.this, "categoryList", "");
            List<MainCategoryBean> list = JSON.parseArray(jsonCate, MainCategoryBean.class);
            if (list != null && list.size() > 0) {
                refreshUI(list);
            }
            return null;
        }
    }

    /**
     * Rebuilds the whole ll_content container from the list. It dismisses the progress dialog even
     * when the container cannot be found.
     */
    private void refreshUI(List<MainCategoryBean> categoryBeanList) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
        if (ll != null) {
            ll.removeAllViews();
            //标题一级
            for (MainCategoryBean mainCategoryBean : categoryBeanList) {
                // Each title row's view is tagged with its main category, but no click listener is
                // attached to it.
                View view = getLayoutInflater().inflate(R.layout.item_category_title, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_title);
                textView.setText(mainCategoryBean.name);
                view.setTag(mainCategoryBean);

                ll.addView(view);

                //二级分类
                if (mainCategoryBean.child != null) {
                    //循环添加view到ll中
                    int rowsCount = (int) Math.ceil((float)mainCategoryBean.child.size() / 3f);
                    // Each row places children i*3, i*3+1 and i*3+2. For example, with 7 children
                    // rowsCount is ceil(7/3) = 3, and the last row fills only tv1 with child 6,
                    // because 7 and 8 are not less than 7. An empty child list gives zero rows.
                    for (int i = 0; i < rowsCount; i++) {
                        View categoryRowView = getLayoutInflater().inflate(R.layout.item_category_row, null);
                        TextView tv1 = (TextView) categoryRowView.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) categoryRowView.findViewById(R.id.tv2);
                        TextView tv3 = (TextView) categoryRowView.findViewById(R.id.tv3);
                        // The texts are cleared first, so slots with no child stay blank and
                        // untagged; the click listener is set only on filled slots.
                        tv1.setText("");
                        tv2.setText("");
                        tv3.setText("");

                        CategoryBean cbBean = mainCategoryBean.child.get(i*3);
                        // The parent's type is copied onto each child because the click listener
                        // reads only the child bean and passes that type on to the book list.
                        cbBean.type = mainCategoryBean.type;
                        tv1.setText(cbBean.categoryName);
                        tv1.setTag(cbBean);
                        tv1.setOnClickListener(mOnClicListener);

                        if (i*3+1 < mainCategoryBean.child.size()) {

                            CategoryBean cbBean2 = mainCategoryBean.child.get(i*3+1);
                            cbBean2.type = mainCategoryBean.type;
                            tv2.setText(cbBean2.categoryName);
                            tv2.setTag(cbBean2);
                            tv2.setOnClickListener(mOnClicListener);
                        }


                        if (i*3+2 < mainCategoryBean.child.size()) {

                            CategoryBean cbBean3 = mainCategoryBean.child.get(i*3+2);
                            cbBean3.type = mainCategoryBean.type;
                            tv3.setText(cbBean3.categoryName);
                            tv3.setTag(cbBean3);
                            tv3.setOnClickListener(mOnClicListener);
                        }

                        View viewBg = categoryRowView.findViewById(R.id.line_bottom);
                        // Only the last row under each main category shows its bottom line, which
                        // separates that group from the next title.
                        if (i == rowsCount-1) {
                            viewBg.setVisibility(View.VISIBLE);
                        } else {
                            viewBg.setVisibility(View.GONE);
                        }


                        ll.addView(categoryRowView);
                    }
                }
            }
        }
        DialogProgress.dismiss();
    }





    /**
     * Shared by every subcategory slot. It reads the CategoryBean that refreshUI stored as the
     * view's tag, so it must be attached only to views tagged that way.
     */
    View.OnClickListener mOnClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CategoryBean cbBean = (CategoryBean) view.getTag();
            BookListNewActivity.launchSearch(CategoryActivity.this, cbBean.type, cbBean.categoryId, cbBean.categoryName);
        }
    };


}
