/*
 * Base fragment whose only addition is a login check on the application's current user.
 */
package com.dorraria.mudu.baseelement;

import android.support.v4.app.Fragment;

import com.dorraria.mudu.MApplication;

public class BaseFragment extends Fragment {

    public boolean hasLogin() {
        return MApplication.mApplication.mUserBean != null;
    }
}
