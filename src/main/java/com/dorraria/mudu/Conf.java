/*
 * Holds the app-wide constants: a log tag, the current environment type, the external-storage
 * cache folders and the server paths. Every server address is built by Conf.Url.GetUrLPath, which
 * prefixes a relative path with the string resource server_url read through
 * MApplication.mApplication. Those helpers can therefore be called only after the application's
 * onCreate has set that field.
 */
package com.dorraria.mudu;

import android.os.Environment;

import java.io.File;

/**
 * The app's configuration: environment, cache folders and the server's addresses.
 * The server's base URL is the one setting {@code R.string.server_url}.
 */
public class Conf {

    public static final String TAG = "Mudu";

    public enum EnvType {
        Debug, Test, Pre_Product, Product
    }

    /**
     * Mutable static, Debug unless something assigns another value at run time.
     */
    public static EnvType ConfEnvType = EnvType.Debug;

    /**
     * Computed once, when Conf is first loaded, from the external storage directory; it ends in a
     * separator so folder names can be appended directly.
     */
    public static final String sdCardCacheRootPath =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "Mudu" + File.separator;

    /**
     * The root plus "book" and a separator, e.g. a root of "<storage>/Mudu/" gives
     * "<storage>/Mudu/book/".
     */
    public static final String sdCardCacheBookPath = sdCardCacheRootPath + "book" + File.separator;

    public static class Url {

        /** the book and reading API, dispatched on "rec" */
        public static final String HTTPURL_PRODUCT = "product";
        /** the account API: login, register, codes, user edits */
        public static final String HTTPURL_SERVER = "server";
        /** avatar upload */
        public static final String HTTPURL_PHOTO = "photo";

        public static final String HTTPURL_LOGO = "static/logo.png";
        public static final String HTTPURL_DOWNLOAD = "page/download";
        public static final String HTTPURL_ABOUT_MUDU = "page/about";
        public static final String HTTPURL_RULES = "page/rules";
        public static final String HTTPURL_HELP_CENTER = "page/help";
        public static final String HTTPURL_MY_COUPON = "page/coupon";
        public static final String HTTPURL_ADDRESS_SETTING = "page/address";
        public static final String HTTPURL_LOGISTICS = "page/logistics";
        public static final String HTTPURL_MU_PLAN = "page/mu_plan";
        public static final String HTTPURL_MY_PLAN = "page/my_plan";
        public static final String HTTPURL_SHARE_BOOK_LIST = "share/book_list";
        public static final String HTTPURL_SHARE_MY_LAUNCH = "share/my_launch";
        public static final String HTTPURL_SHARE_WANT_TO_READ = "share/want_to_read";
        public static final String HTTPURL_SHRE_BOOK_SHELF = "share/book_shelf";

        /**
         * Plain concatenation with no separator added, so for "page/help" the result is server_url
         * directly followed by "page/help"; the resource has to end in a slash for these paths to
         * form valid URLs.
         */
        public static String GetUrLPath(String path) {
            return MApplication.mApplication.getString(R.string.server_url) + path;
        }

        public static String GetUrLOfProdouct() {
            return GetUrLPath(HTTPURL_PRODUCT);
        }
    }
}
