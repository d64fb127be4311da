/*
 * Stand-in for the JPush client's cn.jpush.android.api.TagAliasCallback: the result of setting the
 * alias and/or tags (code 0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
