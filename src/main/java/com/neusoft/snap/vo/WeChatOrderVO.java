/*
 * Read-only Serializable result of an order request: a code and message plus appId, partnerId,
 * prepayId and nonceStr values, each exposed by a getter only.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class WeChatOrderVO implements Serializable {
    private String code;
    private String msg;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getAppId() { return appId; }
    public String getPartnerId() { return partnerId; }
    public String getPrepayId() { return prepayId; }
    public String getNonceStr() { return nonceStr; }
}
