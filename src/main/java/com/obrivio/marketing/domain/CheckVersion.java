/*
 * Data holder for a version check result: a version code string, a full path, update text and an
 * integer force state. Values pass through plain accessors, and nothing here compares versions or
 * interprets forceState.
 */
package com.obrivio.marketing.domain;

public class CheckVersion {
    private String versionCode;
    private String fullPath;
    private String updateContent;
    private int forceState;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getForceState() {
        return forceState;
    }

    public void setForceState(int forceState) {
        this.forceState = forceState;
    }
}
