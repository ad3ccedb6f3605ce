/*
 * Stand-in for the app store's licence service interface (ARM), which can't be had here.
 * It holds only the members MainActivity calls, and like a licence server that never grants a
 * licence, executeArm always refuses: it never returns 1.
 */
package com.skt.arm.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface IArmService {
	int executeArm(String aid) throws RemoteException;

	public static abstract class Stub {
		public static IArmService asInterface(IBinder binder) {
			return new IArmService() {
				public int executeArm(String aid) {
					return 0;
				}
			};
		}
	}
}
