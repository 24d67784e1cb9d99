/*
 * Pairs each API outcome with a distinct numeric status code (200, 401, 405–412 and 450) and a
 * Chinese message.
 */
package com.renletra.learnlanguage.common;

public enum LanResultCode {

    OK(200, "操作成功"),
    ERR_NAME_USED(405, "邮箱已被占用"),
    ERR_PASSWORD_LENGTH(406, "密码长度至少6位"),
    ERR_OLD_PWD_ERROR(407, "旧密码错误"),
    ERR_NAME_NOT_EXIST(408, "用户名不存在"),
    SYNC_DOWNLOAD(409, "下载更新"),
    SYNC_OK(410, "无需更新"),
    SYNC_OLD_VERSION(411, "需要更新APP"),
    SYNC_UPLOAD(412, "上传更新"),
    ERR_OTHER_REASON(450, "其他原因"),
    /**
     * Declared last although its code is second lowest, so the order of values() and ordinal()
     * does not follow the numeric order.
     */
    AUTH_ACCOUNT_ERROR(401, "用户名或密码错误");
    private int code;
    private String message;

    LanResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the single shared enum constant, so every use of it in the process sees the
     * new value.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
