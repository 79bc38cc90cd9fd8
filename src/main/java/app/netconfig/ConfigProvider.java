/*
 * Contract for a Context-initialised source of an app key, hashes and signatures.
 */
package app.netconfig;

import android.content.Context;

public interface ConfigProvider {
    void init(Context context);
    String getHash(String value);
    String getAppKey();
    String getSignature(String value);

}
