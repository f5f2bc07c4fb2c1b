/*
 * While the weak-network manager is active, hands each request to the simulation for the manager's
 * current type. Otherwise the request proceeds unchanged.
 */
package com.talriza.chat.net.interceptor;

import com.talriza.chat.net.weaknetwork.WeakNetworkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class WeakNetworkInterceptor implements Interceptor {

    private static final String TAG = "WeakNetworkInterceptor";

    /**
     * 4 种弱网类型
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!WeakNetworkManager.get().isActive()){
            return chain.proceed(chain.request());
        }
        // Type 1 simulates a timeout, 2 a speed limit and 3 being offline. Type 0 and any other
        // value proceed normally.
        switch (WeakNetworkManager.get().getType()){
            case 1:
                return WeakNetworkManager.get().simulateTimeOut(chain);
            case 2:
                return WeakNetworkManager.get().simulateSpeedLimit(chain);
            case 3:
                return WeakNetworkManager.get().simulateOffNetwork(chain);
            case 0:
            default:
                return chain.proceed(chain.request());

        }
    }

}
