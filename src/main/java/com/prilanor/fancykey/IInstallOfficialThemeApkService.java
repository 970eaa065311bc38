/*
 * Declares a Binder interface through which another component can open a theme APK file, check or
 * install a theme by package name, and install the official themes. The nested abstract Stub is
 * the receiving side: a service subclasses it, implements the four methods and hands the Stub out
 * as its binder. For each call, onTransact checks the interface token and reads the arguments in
 * the order the caller wrote them. It then runs the method and writes the no-exception header,
 * followed by any result.
 */
package com.prilanor.fancykey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IInstallOfficialThemeApkService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IInstallOfficialThemeApkService {
        /**
         * Interface token. A caller that writes a different token makes enforceInterface throw a
         * SecurityException before any method runs.
         */
        private static final java.lang.String DESCRIPTOR = "com.prilanor.fancykey.IInstallOfficialThemeApkService";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must match the codes
         * the calling side sends.
         */
        private static final int TRANSACTION_openThemeApk = 1;
        private static final int TRANSACTION_isThemeInstalled = 2;
        private static final int TRANSACTION_installThemeApk = 3;
        private static final int TRANSACTION_installOfficialThemes = 4;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object itself to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openThemeApk: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String themeFilename;
                    themeFilename = data.readString();
                    ParcelFileDescriptor result = this.openThemeApk(themeFilename);
                    reply.writeNoException();
                    // A null result is sent as 0 alone. Otherwise the reply carries 1 and then the
                    // descriptor, and PARCELABLE_WRITE_RETURN_VALUE lets the descriptor close
                    // itself once written.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isThemeInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String pkgName;
                    pkgName = data.readString();
                    boolean result = this.isThemeInstalled(pkgName);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_installThemeApk: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String pkgName;
                    pkgName = data.readString();
                    boolean result = this.installThemeApk(pkgName);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_installOfficialThemes: {
                    data.enforceInterface(DESCRIPTOR);
                    this.installOfficialThemes();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }

    ParcelFileDescriptor openThemeApk(java.lang.String themeFilename);

    boolean isThemeInstalled(java.lang.String pkgName);

    boolean installThemeApk(java.lang.String pkgName);

    void installOfficialThemes();
}
