package app.cloudstore;

import com.nordaren.core.model.XmCloudCredentialInfo;

/**
 * Receives the cloud credential info once it is fetched.
 */
public interface CredentialCallback {
    void onCredential(XmCloudCredentialInfo credentialInfo);
}
