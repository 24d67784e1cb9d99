/*
 * Generic result envelope; code starts at 200 unless overwritten.
 */
package com.renletra.learnlanguage.vo;

public class ResultData {

    public int code = 200;
    public String msg;
    public Object data;

}
