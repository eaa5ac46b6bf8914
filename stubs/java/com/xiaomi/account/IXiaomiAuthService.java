package com.xiaomi.account;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * STAND-IN: the interface of the phone's account (sign-in) service, which is not part of this
 * app and is not rebuilt here; only the two calls the talkers make.
 */
public interface IXiaomiAuthService {
    Bundle getMiCloudAccessToken(Account account, Bundle options) throws RemoteException;

    Bundle getSnsAccessToken(Account account, Bundle options) throws RemoteException;
}
