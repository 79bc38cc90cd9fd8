/*
 * Builds HTTP requests whose body is the signed form of their parameters and whose headers
 * identify the SDK. Subclasses supply the response type and parameters. getBody passes getParams
 * and getUrl to RequestSigner.sign. getHeaders adds language, SDK version, package and app ID only
 * when RequestSigner.isSignable accepts the URL given at construction.
 */
package com.milavex.sdk;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public abstract class SignedRequest<T> extends Request2<T> {
    private final String url;

    public SignedRequest(String url, int method, ApiResponse.ResponseListener listener) {
        super(method, url, listener);
        // Kept so that getHeaders can test the constructor's URL for signability.
        this.url = url;

        setRetryPolicy(new RetryPolicy(5000, 2, 0.0F));
        setShouldCache(false);
    }

    public static String getTokenValue() {
        // Chooses one of two Base64 literals by Environment2.isProduction() and decodes it without
        // line wrapping; the bytes become a String in the platform default charset.
        return new String(Base64.decode(Environment2.isProduction() ? "NGI5N2QwYzZhNzBkNzNhZQ==" : "NGI5N2QwYzZhNzBkNzNhZg==", Base64.NO_WRAP));
    }

    @Override
    public byte[] getBody() {
        String stringBody = RequestSigner.sign(getParams(), getUrl());

        if (stringBody == null) {
            // A null signature gives a null body rather than an empty array.
            return null;
        }
        return stringBody.getBytes();
    }

    @Override
    public ApiResponse2 parseNetworkResponse(ApiResponse2 response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // TreeMap keeps header names sorted; an unsignable URL gets this empty map, not null.
        TreeMap<String, String> headers = new TreeMap<>();

        // Only signable URLs get the SDK headers
        if (!RequestSigner.isSignable(url)) {
            return headers;
        }

        String currentLocale = Locale.getDefault().getLanguage();
        if (DeviceProfile.getInstance() != null) {
            Locale locale = DeviceProfile.getInstance().getLocale();
            // The profile's language replaces the JVM default only when non-blank after trimming,
            // otherwise Locale.getDefault() stays.
            if (!locale.getLanguage().trim().isEmpty()) {
                currentLocale = locale.getLanguage().trim();
            }
        }
        if (!TextUtils.isEmpty(currentLocale)) {
            headers.put(HeaderName.ACCEPT_LANGUAGE.getName(), currentLocale);
        }

        headers.put("SDK_VERSION", "4.2.3.2");
        // DeviceProfile is null-checked here, as above.
        if (DeviceProfile.getInstance() != null) {
            headers.put("PACKAGE", DeviceProfile.getInstance().getPackageName());
        }
        headers.put("APPID", MilaVexSdk.getInstance().getAppId());

        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

}
