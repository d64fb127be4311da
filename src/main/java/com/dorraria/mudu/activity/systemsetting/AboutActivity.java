/*
 * Shows the about screen under the about title string, filling one text view with the version name
 * prefixed by "ME" and another with the scan-to-download text resource.
 */
package com.dorraria.mudu.activity.systemsetting;

import android.os.Bundle;
import android.widget.TextView;

import com.dorraria.mudu.R;
import com.dorraria.mudu.baseelement.BaseActivity;
import com.dorraria.mudu.utils.DeviceInfoUtil;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.about_activity)
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_mudu);

        TextView mTvVersion = (TextView) findViewById(R.id.tv_version);
        // The version text is plain concatenation, so a version name of 2.1 displays as ME2.1.
        mTvVersion.setText("ME" + DeviceInfoUtil.getVersionName(this));

        TextView nTv = (TextView) this.findViewById(R.id.tv_aboutactivity_context);
        nTv.setText(getString(R.string.scan_to_down));

    }
}
