// Replacement for the kcode library's ResponseBean (not served by any registry): one server answer,
// {code:{error,msg}, data}, with the caller's local params and api path.
package com.kcode.lib.bean;

public class ResponseBean {
    private CodeBean code;
    private Object data;
    private Object localParams;
    private String api;

    public ResponseBean(CodeBean code, Object data, Object localParams, String api) {
        this.code = code;
        this.data = data;
        this.localParams = localParams;
        this.api = api;
    }

    public CodeBean getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public Object getLocalParams() {
        return localParams;
    }

    public String getApi() {
        return api;
    }

    public static class CodeBean {
        private String error;
        private String msg;

        public CodeBean(String error, String msg) {
            this.error = error;
            this.msg = msg;
        }

        public String getError() {
            return error;
        }

        public String getMsg() {
            return msg;
        }
    }
}
