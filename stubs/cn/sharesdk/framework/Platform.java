/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (one sign-in/share platform). The stand-in
 * has no accounts: showUser reports onError unless a test handed the platform a user through
 * ShareSDK.setTestUser; with one, that user is put in getDb() and reported by onComplete.
 * Listener calls are posted to the main looper.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** The stand-in signs in by itself, so no separate client app is needed. */
    public boolean isClientValid() {
        return true;
    }

    /** Authorised: a user is held in the db. */
    public boolean isValid() {
        return !TextUtils.isEmpty(db.getUserId());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorises if needed and reports the user's info; account null means the signed-in user. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final String[] user = ShareSDK.testUser(getName());
        if (user == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onError(Platform.this, ACTION_USER_INFOR,
                                new Throwable(getName() + ": no account to authorise"));
                    }
                }
            });
            return;
        }
        db.putUser(user[0], user[1], user[2]);
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", user[0]);
        res.put("nickname", user[1]);
        res.put("icon", user[2]);
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    public void removeAccount() {
        db.putUser(null, null, null);
    }

    /**
     * Listeners here run on the main looper, unlike ShareSDK, which calls PlatformActionListener
     * from a worker thread.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** What is shared to a platform; ShareContentCustomizeCallback may change it per platform. */
    public static class ShareParams {

        private String title;
        private String text;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
