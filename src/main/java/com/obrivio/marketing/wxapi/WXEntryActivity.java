/*
 * Receives WeChat's callback intents and hands each one to the SDK's handleIntent. For a
 * successful SendAuth response it posts the authorization code through EventBusUtils. Every
 * response or request that reaches the handler ends in finish().
 */
package com.obrivio.marketing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.util.EventBusUtils;

/**
 * 微信回调页面: 授权成功后把code通过EventBus(what = MsgConst.WECHAT_LOGIN)发给登录页或绑定微信的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is kept in a field because onNewIntent reuses it for later callbacks.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // An intent that is not a WeChat callback closes this blank screen at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when this activity instance
        // is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled or denied authorization sends nothing; the waiting screen stays as it is.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusUtils.sendMsg(MsgConst.WECHAT_LOGIN, ((SendAuth.Resp) baseResp).code);
        }
        finish();
    }
}
