/*
 * Holds one integer flag, forceRealnameAuthc, behind a plain getter and setter.
 */
package com.obrivio.marketing.domain;

public class MaxBindNum {
    private int forceRealnameAuthc;

    public int getForceRealnameAuthc() {
        return forceRealnameAuthc;
    }

    public void setForceRealnameAuthc(int forceRealnameAuthc) {
        this.forceRealnameAuthc = forceRealnameAuthc;
    }
}
