package app.country;

/**
 * 文件: CountryCodeCallback.java
 * <p>
 * 功能:
 * 1、解析国家码回调
 * 2、onCodeChanged(code) 国家码发生变化，新的国家码code
 * 3、onCodeUnchanged(code) 国家码未发生变化
 * 4、onCodeError() 国家码解析失败
 * <p>
 **/

public interface CountryCodeCallback {
    /**
     * Called with the newly resolved code when it differs from the previous one.
     */
    void onCodeChanged(String code);

    void onCodeUnchanged(String code);

    void onCodeError();
}
