/*
 * System push message whose data field carries a SystemMsgBean payload.
 */
package com.dorraria.mudu.pushnotif.PushData;

import com.dorraria.mudu.http.bean.SystemMsgBean;

public class PushOfSystemMsgBean extends BasePushBean{
    public SystemMsgBean data;
}
