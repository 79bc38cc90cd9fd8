/*
 * Decides whether a country code counts as the mainland region, taking the configured server code
 * into account.
 */
package app.login;

import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.StringUtils;

public class AccountTypeChecker {

    public static boolean isMainlandRegion(String countryIso){
        String serverCode = XmSystemImpl.getInstance().xmGetServerCode();
        // With no server code, only "CN" gives true. With a server code, the server code must be
        // "sh" and the country "CN". countryIso must be non-null in both cases.
        if (!StringUtils.isNotEmpty(serverCode)){
            if (countryIso.equals("CN")){
                return true;
            }
            return false;
        }
        else{
            if (serverCode.equals("sh") && countryIso.equals("CN")) {
                return true;
            }
        }
        return false;
    }
}
