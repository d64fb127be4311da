/*
 * Registers this device with JPush under a tag chosen from the build environment and, optionally,
 * an alias equal to the user id. Each public entry point stores the context, tag set and user id
 * in fields and then posts a message to an internal Handler. The Handler reads those fields when
 * it handles the message and makes the JPush call. Every JPush call reports to a single shared
 * callback, which resends alias and tags once more when the result code is 6002. The fields are
 * shared mutable state, so the last call to store them decides what a pending or retried request
 * sends.
 */
package com.dorraria.mudu.pushnotif;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.lorletec.jfk.utils.JLogUtils;
import com.dorraria.mudu.Conf;

import java.util.HashSet;
import java.util.Set;

public class JPushConf {

    /**
     * Lazily created by getInstance with a plain null check and no locking.
     */
    private static JPushConf instance = null;

    /**
     * Message "what" codes that tell the Handler which JPush call to make.
     */
    private static final int WHAT_TYPE_ALIAS_TAGS = 1001;
    private static final int WHAT_TYPE_TAGS = 1002;
    private static final int WHAT_TYPE_ALIAS = 1003;

    /**
     * Context, tag set and alias kept between the posting call and the Handler or callback that
     * later reads them.
     */
    private Context context;
    private Set<String> sets;
    private String userId;

    public static JPushConf getInstance() {
        if (instance == null) {
            instance = new JPushConf();
        }
        return instance;
    }

    private JPushConf() {
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and messages run there.
     */
    private Handler mHandler = new Handler() {
        // Runs after the posting method returns, so it sees whatever context, userId and sets hold
        // at that moment rather than at posting time.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_TYPE_ALIAS_TAGS:
                    JLogUtils.d(Conf.TAG, "JPush : Set tags alias in handler WHAT_TYPE_ALIAS_TAGS");
                    JPushInterface.setAliasAndTags(context, userId, sets, tagAliasCallback);
                    break;
                case WHAT_TYPE_TAGS:
                    JLogUtils.d(Conf.TAG, "JPush : Set tags alias in handler WHAT_TYPE_TAGS");
                    JPushInterface.setTags(context, sets, tagAliasCallback);
                    break;
                // The alias-only request also goes through setAliasAndTags, so it sends the stored
                // tag set along with the new userId.
                case WHAT_TYPE_ALIAS:
                    JLogUtils.d(Conf.TAG, "JPush : Set tags alias in handler WHAT_TYPE_ALIAS");
                    JPushInterface.setAliasAndTags(context, userId, sets, tagAliasCallback);
                    break;
            }
        }
    };

    /**
     * Resumes and initialises JPush, then sends both the alias and the environment tag; the JPush
     * calls are made later by the Handler.
     */
    public void initAliasAndTags(Context c, String userId) {
        JPushInterface.resumePush(c);
        JPushInterface.init(c);
        Set<String> sets = new HashSet<>();
        // Debug and Test builds get the tag "TestAndroid", Pre_Product and Product builds get
        // "Android", and any other value leaves the set empty.
        switch (Conf.ConfEnvType) {
            case Debug:
            case Test:
                sets.add("TestAndroid");
                break;

            case Pre_Product:
            case Product:
                sets.add("Android");
                break;

            default:
                break;
        }
        // All fields are assigned before the message is posted, because the Handler reads them
        // instead of taking values from the message.
        context = c;
        this.userId = userId;
        this.sets = sets;
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TYPE_ALIAS_TAGS));
    }

    /**
     * Same environment-to-tag rule as initAliasAndTags, but it also switches JPush debug logging
     * on for Debug and Test and off for the product environments, and it sends tags only.
     */
    public void initTags(Context c) {
        JPushInterface.resumePush(c);
        Set<String> sets = new HashSet<>();
        switch (Conf.ConfEnvType) {
            case Debug:
            case Test:
                JPushInterface.setDebugMode(true);
                sets.add("TestAndroid");
                break;

            case Pre_Product:
            case Product:
                JPushInterface.setDebugMode(false);
                sets.add("Android");
                break;

            default:
                break;
        }

        // init is called after setDebugMode, so the debug setting is already in place when JPush
        // starts.
        JPushInterface.init(c);
        context = c;
        this.sets = sets;
        // userId is left as it is, so a later retry from the callback still sends the last alias
        // that was stored.
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TYPE_TAGS));

    }

    /**
     * Changes only the stored alias and posts the request; context and sets must already be set by
     * one of the init methods.
     */
    public void setAlias(String userId) {
        this.userId = userId;
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TYPE_ALIAS));
    }

    /**
     * Shared by every request: code 0 logs the applied alias and tags, 6002 triggers the resend
     * and any other code is only logged.
     */
    private TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    JLogUtils.d(Conf.TAG, "JPush: Set tag and alias success. alias->" + alias + "   tags->" + JSON.toJSONString(tags));
                    break;
                case 6002:
                    // The resend happens at once from inside the callback, using the current
                    // fields; it does not wait. Its result comes back to this same callback, so a
                    // repeated 6002 resends again.
                    JLogUtils.d(Conf.TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    JPushInterface.setAliasAndTags(context, userId, sets, tagAliasCallback);
                    break;
                default:
                    JLogUtils.d(Conf.TAG, "JPush Failed with errorCode = " + code);
                    break;
            }

        }
    };
}
