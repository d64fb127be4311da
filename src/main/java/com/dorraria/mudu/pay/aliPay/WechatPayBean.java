/*
 * Plain holder for one payment response: a pay-info string and an end URL, with public fields and
 * no logic.
 */
package com.dorraria.mudu.pay.aliPay;

public class WechatPayBean {

    public String endUrl;
    public String payInfo;

}
