/*
 * Reads a search keyword from the "data" intent extra into mSearchValue and injects the common
 * tab-list layout. The static launch helper puts the keyword under that same "data" key.
 */
package com.dorraria.mudu.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.common_tab_list_activity)
public class SearchResultActivity extends BaseActivity {
    private String mSearchValue;

    public static void launch(Context context,String searchValue){
        Intent intent = new Intent();
        intent.putExtra("data",searchValue);
        intent.setClass(context,SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before view injection; it is kept only in this field.
        mSearchValue = getIntent().getStringExtra("data");
        x.view().inject(this);
    }


}
