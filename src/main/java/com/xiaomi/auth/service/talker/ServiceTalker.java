package com.xiaomi.auth.service.talker;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

import miui.net.IXiaomiAuthService;

/**
 * One call to the account service, in the form of each of its two interface generations.
 */
abstract class ServiceTalker {
    /**
     * The call made against the older interface, miui.net.IXiaomiAuthService.
     */
    protected abstract Bundle talkWithServiceV5(Account account, Bundle options, IXiaomiAuthService service)
        throws RemoteException;

    /**
     * The same call made against the newer com.xiaomi.account interface.
     */
    protected abstract Bundle talkWithServiceV6(Account account, Bundle options, com.xiaomi.account.IXiaomiAuthService service)
            throws RemoteException;
}
