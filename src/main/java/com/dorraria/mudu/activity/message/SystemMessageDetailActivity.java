/*
 * Shows one system message. launch turns the SystemMsgBean into a JSON string extra. onCreate
 * parses it back and fills the three text views, which BaseActivity's onCreate has already bound
 * through injection.
 */
package com.dorraria.mudu.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.http.bean.SystemMsgBean;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * One system notice: its title, sending time and content. The bean travels as JSON in "data".
 */
@ContentView(R.layout.activity_system_message_detail)
public class SystemMessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    public static void launch(Context context, SystemMsgBean bean) {
        Intent intent = new Intent();
        // The parseObject call in onCreate must use the same extra name "data" and the same bean
        // class.
        intent.putExtra("data", JSON.toJSONString(bean));
        intent.setClass(context, SystemMessageDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notice);
        // Runs after super.onCreate, whose injection binds the text views filled next.
        SystemMsgBean bean = JSON.parseObject(getIntent().getStringExtra("data"), SystemMsgBean.class);
        tv_title.setText(bean.title);
        tv_time.setText(bean.sent_time);
        tv_content.setText(bean.content);
    }
}
