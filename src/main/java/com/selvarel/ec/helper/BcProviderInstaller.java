/*
 * Registers the Bouncy Castle security provider once, when this class is first initialised, unless
 * a provider under that name already exists.
 */
package com.selvarel.ec.helper;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BcProviderInstaller {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
