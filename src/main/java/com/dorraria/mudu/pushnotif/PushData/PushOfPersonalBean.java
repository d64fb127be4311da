/*
 * Personal push message whose data field carries a PersonalMsgBean payload.
 */
package com.dorraria.mudu.pushnotif.PushData;

import com.dorraria.mudu.http.bean.PersonalMsgBean;

public class PushOfPersonalBean extends BasePushBean{
    public PersonalMsgBean data;
}
