/*
 * Plain holder for one payment response: an order id, a pay-info string and an end URL, all public
 * fields set directly.
 */
package com.dorraria.mudu.pay.aliPay;

public class ALiPayBean {
    public String orderId;
    public String payInfo;
    public String endUrl;
}
