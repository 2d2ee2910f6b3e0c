package com.obrivio.marketing.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.obrivio.marketing.ScreenTestBase;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.domain.UserInfo;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;
import stubserver.StubServer;

/** The rules every call rests on: the envelope, the decryption of data and the request signature, against the server. */
public class ResponseRulesTest extends ScreenTestBase {

    /** The answer as the screens get it: data (a String) or the ErrorInfo of a failure. */
    private static Object answer(RxHttp<?, ?> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.asResponse(String.class).subscribe(result::set, (OnError) result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static void assertError(int code, String msg, Object answer) {
        ErrorInfo error = (ErrorInfo) answer;
        assertEquals(code + " " + msg, error.getErrorCode() + " " + error.getErrorMsg());
    }

    private Map<String, Object> signed(Map<String, Object> params) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = EncryptUtils.paramsSign(app, params, new HashSet<>());
        return map;
    }

    @Test
    public void envelopeErrorsReachTheScreensAsCodeAndMessage() {
        assertError(1, "请输入正确的手机号码", answer(RxHttp.get(UrlConst.GET_LOGIN_PHONE_CODE).add("phone", "1380013")));
        // no login stored: the token check answers 2000, the code MineFragment turns into a logout
        assertError(2000, "登录已失效,请重新登录", answer(RxHttp.get(UrlConst.GET_USER_INFO).addAll(signed(new HashMap<>()))));
        server.stop();
        assertError(-1, "网络开小差了", answer(RxHttp.get(UrlConst.GET_LOGIN_PHONE_CODE).add("phone", "13800138000")));
    }

    @Test
    public void encryptedDataDecryptsWithTheSessionKeyOnly() {
        signIn();
        String data = (String) answer(RxHttp.get(UrlConst.GET_USER_INFO).addAll(signed(new HashMap<>())));
        assertFalse(data.contains("水务用户"));
        UserInfo user = GsonUtil.fromJson(ResultParse.parseData(data), UserInfo.class);
        assertEquals("水务用户", user.getNickname());
        // with another session's key the decrypter fails quietly (null, which ResultParse turns into "")
        SpUtil.setSharedStringData(app, "secret_key", "0000000000000000");
        assertFalse(ResultParse.parseData(data).contains("水务用户"));
    }

    /** The envelope as the server sends it, data encrypted with the session key. */
    private static String envelope(String data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data).toString();
    }

    private static String encrypted(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(StubServer.DEMO_SECRET_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf("cooptec".getBytes(StandardCharsets.UTF_8), 16)));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void parseRestoresListAndNumberData() throws Exception {
        signIn();
        // the bound accounts come as a list
        String accounts = (String) answer(RxHttp.get(UrlConst.GET_BIND_ACCOUNT_LIST).addAll(signed(new HashMap<>())));
        assertEquals(2, new JSONObject(ResultParse.parse(envelope(accounts))).getJSONArray("data").length());
        // a whole number, a decimal one, and digits around another character (a text)
        assertEquals(4, new JSONObject(ResultParse.parse(envelope(encrypted("4")))).getInt("data"));
        assertEquals(12.5, new JSONObject(ResultParse.parse(envelope(encrypted("12.50")))).getDouble("data"), 0);
        assertEquals("12-50", new JSONObject(ResultParse.parse(envelope(encrypted("12-50")))).getString("data"));
    }

    @Test
    public void signedRequestIsRejectedOnceAValueIsAltered() {
        signIn();
        Map<String, Object> params = new HashMap<>();
        params.put("remark", "水表 & 1=2+3");
        params.put("tagId", null);
        params.put("pageNo", 2);
        Map<String, Object> request = signed(params);
        // as signed, in a query or a JSON body (a null value is neither sent nor signed): accepted
        assertEquals(String.class, answer(RxHttp.get(UrlConst.GET_USER_INFO).addAll(request)).getClass());
        assertEquals(String.class, answer(RxHttp.postJson(UrlConst.GET_USER_INFO).addAll(request)).getClass());
        request.put("pageNo", 3);
        assertError(1001, "签名错误", answer(RxHttp.get(UrlConst.GET_USER_INFO).addAll(request)));
    }
}
