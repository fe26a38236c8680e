package com.rendara.data;

/**
 * One package that may be updated: its name, the version a downloaded file must reach, the
 * download URL and the text shown with the update.
 */
public class UpdateApp {
    /**
     * A plain holder: nothing here compares versions or downloads files, and strings never set
     * stay null.
     */
    public String packageName;
    /**
     * An int version code, the same kind that Utils.getVerCode returns for an installed package.
     */
    public int version;
    public String tips;
    public String url;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return String.format("[UpdateApp: packageName=%s version=%d url=%s tips=%s]", packageName, version, url, tips);
    }
}
