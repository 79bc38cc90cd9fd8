package com.pelrelio.biz.login;

/**
 * Outcome of a login step. Only success and a generic exception failure are distinguished.
 */
public enum ResultLoginCode{
    RESULT_SUCCESS,//获取成功

    //异常错误
    RESULT_ERR_EXCEPTION,//异常错误
}
