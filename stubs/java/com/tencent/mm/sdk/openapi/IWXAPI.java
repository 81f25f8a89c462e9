/** Stand-in for the old WeChat SDK IWXAPI (not served; the billing service is not rebuilt): only the calls this app makes. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
