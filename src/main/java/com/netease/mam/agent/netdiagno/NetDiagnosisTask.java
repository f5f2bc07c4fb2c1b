/*
 * Builds one JSON record of network type, client ip and the config's current time, and hands it to
 * the agent's data handler under the diagnose type. Nothing is queued when there is no agent, the
 * agent is not started, or no handler is set.
 */
package com.netease.mam.agent.netdiagno;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.util.ClientIpCache;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.NetworkUtils;

import org.json.JSONObject;

/**
 * On a network change, queues a diagnosis record (network type, client ip, time) for upload.
 */
public class NetDiagnosisTask {

    public static void onNetworkChanged() {
        MamAgent agent = MamAgent.get();
        if (agent == null || !AgentConfig.isStarted() || agent.getConfig().getDataHandler() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("networkType", NetworkUtils.getNetworkType());
            json.put("clientIp", ClientIpCache.getClientIp());
            json.put("time", agent.getConfig().getCurrentTime());
            agent.getConfig().getDataHandler().add(DataHandler.TYPE_DIAGNOSE, json);
        } catch (Exception e) {
            DebugLogger.error("NetDiagnosisTask: " + e);
        }
    }
}
