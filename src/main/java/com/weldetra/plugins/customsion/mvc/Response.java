package com.weldetra.plugins.customsion.mvc;

/**
 * What every controller route returns; CustomsionPlugin writes it as the call's result, and
 * FaceUtil reads the UMS server's answer into it.
 */
public class Response {
    private boolean success;
    private String message;
    private Object data;

    public Response() {
        this(true);
    }

    public Response(boolean success) {
        this.success = success;
    }

    public Response(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
