package com.obrivio.marketing.http;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import rxhttp.wrapper.exception.ParseException;

/**
 * 请求失败的信息: 业务错误取服务器返回的code和msg (2000 = 登录已失效), 其它异常转成提示文字
 */
public class ErrorInfo {

    private int errorCode = -1;
    private String errorMsg;

    public ErrorInfo(Throwable throwable) {
        // ParseException is checked first: the server's code and msg reach the screen as they are.
        if (throwable instanceof ParseException) {
            errorCode = Integer.parseInt(((ParseException) throwable).getErrorCode());
            errorMsg = throwable.getMessage();
        } else if (throwable instanceof IOException) {
            errorMsg = "网络开小差了";
        } else if (throwable instanceof JsonSyntaxException) {
            errorMsg = "数据解析失败,请稍后再试";
        } else {
            errorMsg = throwable.getMessage();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
