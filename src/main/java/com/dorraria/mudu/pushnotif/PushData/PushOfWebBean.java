/*
 * Web push message whose data field carries a WebPageBean payload.
 */
package com.dorraria.mudu.pushnotif.PushData;

import com.dorraria.mudu.http.bean.WebPageBean;

public class PushOfWebBean extends BasePushBean {

    public WebPageBean data;
}
