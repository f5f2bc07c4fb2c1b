/*
 * Keeps the most recent cellular signal strength, in dBm, in one process-wide instance.
 * setPhoneStateListener registers a listener with TelephonyManager for signal-strength changes.
 * Each callback reads the value reflectively through SignalStrength's getDbm and stores it in the
 * shared instance, where getSignalStrength returns it. Until the first callback arrives, or after
 * a failed reflective read, the stored value is ERROR, which is 0.
 */
package com.netease.mam.agent.android.tracing;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.netease.mam.agent.util.DebugLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MamSignalStrengthManager {
    /**
     * Volatile so that the reading thread sees the value written by the telephony callback without
     * taking the lock; 0 also means ERROR.
     */
    private volatile int signalStrength = 0;
    public static final int ERROR = 0;
    private static MamSignalStrengthManager instance = null;

    public static MamSignalStrengthManager getInstance() {
        if (instance == null) {
            synchronized (MamSignalStrengthManager.class) {
                if (instance == null) {
                    instance = new MamSignalStrengthManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setSignalStrength(int strength) {
        this.signalStrength = strength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * Returns false when there is no context or no telephony service, and true once a listener is
     * registered.
     */
    public boolean setPhoneStateListener(Context context) {
        if (context == null) {
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return false;
        }

        // Each call registers a new listener, so calling twice yields two callbacks per change,
        // both writing the same shared value.
        telephonyManager.listen(new MamPhoneStateListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return true;
    }

    private static class MamPhoneStateListener extends PhoneStateListener {

        private static final String DBM_METHOD = "getDbm";

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength != null) {
                // A failed read yields ERROR, which overwrites any earlier valid reading with 0.
                int dbm = getDMB(signalStrength);
                MamSignalStrengthManager.getInstance().setSignalStrength(dbm);
            }
        }

        private int getDMB(SignalStrength ss) {
            if (ss == null) {
                return MamSignalStrengthManager.ERROR;
            }

            int dbm = MamSignalStrengthManager.ERROR;

            try {
                // The method is looked up by name at runtime; if it is absent,
                // NoSuchMethodException is caught and ERROR is kept.
                Method method = ss.getClass().getMethod(DBM_METHOD);
                // The result is unboxed from Integer; any failure here lands in the catch blocks
                // below, leaving dbm at ERROR.
                dbm = (Integer) method.invoke(ss);
                DebugLogger.debug("4G-dbm: " + dbm);
            } catch (InvocationTargetException e) {
                DebugLogger.debug("get DBM failed InvocationTargetException : " + e.toString());
            } catch (NoSuchMethodException e) {
                DebugLogger.debug("get DBM failed NoSuchMethodException : " + e.toString());
            } catch (IllegalAccessException e) {
                DebugLogger.debug("get DBM failed IllegalAccessException : " + e.toString());
            } catch (Exception e) {
                DebugLogger.debug("get DBM failed Exception : " + e.toString());
            }
            return dbm;
        }
    }
}
