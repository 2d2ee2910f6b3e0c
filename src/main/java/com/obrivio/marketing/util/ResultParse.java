/*
 * Turns encrypted server replies into readable text, keying AES with the first 16 characters of
 * the stored secret_key. parseData decrypts a bare value; parse decrypts the data field of a JSON
 * reply and writes it back typed as a number, a JSON value or a string. An empty or "null" result
 * becomes "" in parseData and JSON null in parse.
 */
package com.obrivio.marketing.util;

import com.nanchen.compresshelper.StringUtil;
import com.obrivio.marketing.appconfig.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.math.BigDecimal;

/**
 * 网络接口返回值解析工具
 *
 */
public class ResultParse {


    /**
     * 接口加密的字段转成成可读字段
     *
     * @param encryptDatas 接口返回的已加密的值
     * @return 返回加密字段json
     */
    public static String parseData(String encryptDatas) {
        // The stored secret_key must hold at least 16 characters, since substring throws otherwise
        // and this method catches nothing.
        String secretKey = SpUtil.getSharedStringData(MyApplication.getAppContext(), "secret_key");
        String deData = EncryptUtils.decryptByAES128(encryptDatas, secretKey.substring(0, 16), "cooptec");

        if (deData == null || deData.equals("") || deData.equals("null") || StringUtil.isEmpty(deData)) {
            return "";
        } else {
            return deData;
        }
    }

    /**
     * 接口加密的字段转成成可读字段,还原成接口返回的json
     *
     * @param jsonStr 接口返回的加密的json
     * @return 返回解析的json字符串
     */
    public static String parse(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws JSONException when data is absent, which reaches the catch and
            // yields "".
            String encryptDatasStr = jsonObject.getString("data");
            String secretKey = SpUtil.getSharedStringData(MyApplication.getAppContext(), "secret_key");
            String datasStr = EncryptUtils.decryptByAES(encryptDatasStr, secretKey.substring(0, 16), "cooptec");
            if (datasStr == null || datasStr.equals("") || datasStr.equals("null") || StringUtil.isEmpty(datasStr)) {
                jsonObject.put("data", (String) null);
            } else {
                // Example: "12.50" becomes BigDecimal 12.50 with its scale kept, while "-3" fails
                // isNumber and stays a string.
                if (isNumber(datasStr)) {
                    jsonObject.put("data", new BigDecimal(datasStr));
                } else if (isJson(datasStr)){
                    // An object or an array, as the data holds it.
                    jsonObject.put("data", new JSONTokener(datasStr).nextValue());
                }else{
                    jsonObject.put("data", datasStr);
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断字符串是否数字
     * @param value
     * @return
     */
    public static boolean isNumber(String value) {
        // Only unsigned digits with an optional fraction match: "7" and "0.5" do, ".5", "-1" and
        // "1,000" do not.
        return value.matches("^[0-9]+(\\.[0-9]+)?$");
    }

    /**
     * 判断是否为json
     * @param jsonString
     * @return
     */
    public static boolean isJson(String jsonString) {
        boolean flag = false;
        if (!StringUtil.isEmpty(jsonString)) {
            jsonString = jsonString.trim();
            if ((jsonString.startsWith("{") && jsonString.endsWith("}")) || (jsonString.startsWith("[") && jsonString.endsWith("]"))) {
                flag = true;
            }
        }
        return flag;
    }
}
