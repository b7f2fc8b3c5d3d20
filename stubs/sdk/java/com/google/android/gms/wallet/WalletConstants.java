// Stand-in for play-services-wallet's WalletConstants (the wallet library is not served by any Maven
// registry): the environment values for Wallet.WalletOptions.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
