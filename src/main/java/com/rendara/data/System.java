package com.rendara.data;

/**
 * The "system" block of a request: app id, protocol version, nonce, and the time and sign that
 * CYUtil.genS gives for the method.
 */
public class System {
    /**
     * Inside com.rendara.data the name System means this class, not java.lang.System.
     */
    public String from;
    public String version;
    public String nonce;
    /**
     * time and sign must come from one genS call, because the sign covers that exact time.
     */
    public String time;
    public String sign;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return String.format("[System: from=%s version=%s nonce=%s time=%s sign=%s]", from, version, nonce, time, sign);
    }
}
