package com.rendara.data;

/**
 * Body of every API request: the method name, the signed system block and the parameters.
 */
public class REGCls {
    public String method;
    /**
     * In this package the type System means com.rendara.data.System, which shadows
     * java.lang.System. Write the JDK class in full here.
     */
    public System system;
    public Params params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // The output includes the sign, through System.toString.
        return String.format("[REGCls: method=%s system=%s params=%s]", method, system, params);
    }
}
