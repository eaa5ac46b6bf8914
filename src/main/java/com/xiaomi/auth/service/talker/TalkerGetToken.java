/*
 * Routes a MiCloud access-token request to whichever of the two auth service interfaces the
 * ServiceTalker base hands over, passing account and options unchanged and returning the service's
 * bundle as the result.
 */
package com.xiaomi.auth.service.talker;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

import miui.net.IXiaomiAuthService;

class TalkerGetToken extends ServiceTalker {
    @Override
    protected Bundle talkWithServiceV5(Account account, Bundle options, IXiaomiAuthService service)
        throws RemoteException {
        return service.getMiCloudAccessToken(account, options);
    }

    @Override
    protected Bundle talkWithServiceV6(Account account, Bundle options, com.xiaomi.account.IXiaomiAuthService service)
            throws RemoteException {
        return service.getMiCloudAccessToken(account, options);
    }
}
