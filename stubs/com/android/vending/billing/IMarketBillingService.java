package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's version-2 billing service interface (a billing service). Its Stub
 * is served in-process: asInterface hands back the binder itself.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		public static IMarketBillingService asInterface(IBinder binder) {
			return (IMarketBillingService) binder;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
