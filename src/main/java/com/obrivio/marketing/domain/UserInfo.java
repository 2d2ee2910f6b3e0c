/*
 * User profile data: nickname, mobile number and head image, plus integer flags for new user, live
 * and real-name authentication, and mobile and WeChat binding. Accessors store values unchanged.
 * An int flag that is never set stays 0, and a String stays null.
 */
package com.obrivio.marketing.domain;

public class UserInfo {
    /**
     * The flags are ints, not booleans, so each holds whatever number was assigned; nothing here
     * restricts them to 0 and 1.
     */
    private int newUser;
    private int liveAuthc;
    private int mobileBind;
    private int realnameAuthc;
    private String headImage;
    private String nickname;
    private String mobile;
    private int wechatBind;

    public int getNewUser() {
        return newUser;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public int getLiveAuthc() {
        return liveAuthc;
    }

    public void setLiveAuthc(int liveAuthc) {
        this.liveAuthc = liveAuthc;
    }

    public int getMobileBind() {
        return mobileBind;
    }

    public void setMobileBind(int mobileBind) {
        this.mobileBind = mobileBind;
    }

    public int getRealnameAuthc() {
        return realnameAuthc;
    }

    public void setRealnameAuthc(int realnameAuthc) {
        this.realnameAuthc = realnameAuthc;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getWechatBind() {
        return wechatBind;
    }

    public void setWechatBind(int wechatBind) {
        this.wechatBind = wechatBind;
    }
}
