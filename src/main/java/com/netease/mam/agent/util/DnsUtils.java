/*
 * Reaches an optional HTTP DNS library through reflection, so the agent runs whether or not that
 * library is present. A static initializer looks up the classes and methods once. Each public
 * wrapper returns early with null or 0 when its Method was not found or a required argument is
 * null. Wrappers fetch the library's singleton lazily through getInstance and swallow invocation
 * failures, returning null, 0, or an empty or partial result. isIp and getHost are plain string
 * helpers that do not touch the library.
 */
package com.netease.mam.agent.util;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 在HTHttpDNS SDK存在时,用于调用其中接口
 */
public class DnsUtils {

    private static Class httpdnsClass;
    private static Class dnsEntityClass;
    private static Method instanceMethod;
    private static Method serverListMethod;
    private static Method getHostByIpMethod;
    private static Method getEntityFromCacheMethod;
    private static Method getIpsMethod;
    private static Method getDnsServerIpMethod;
    private static Method getClientIpMethod;
    private static Method getClientLineMethod;
    private static Method getDispatchTypeMethod;
    private static Method getVendorByHostAndIPMethod;
    private static Method getCnameByHostAndIPMethod;

    /**
     * Singleton of the library, set by getInstance. While it is null, each wrapper call tries
     * getInstance again.
     */
    private static Object httpdnsObject;

    static {
        // If HTHttpDNS is missing, httpdnsClass stays null, every getMethod call below throws and
        // all Method fields stay null, so each wrapper returns early.
        try {
            httpdnsClass = Class.forName("com.netease.hearttouch.hthttpdns.HTHttpDNS");
            dnsEntityClass = Class.forName("com.netease.hearttouch.hthttpdns.model.DNSEntity");
        } catch (Exception ignore) {

        }
        // Lookups are split into separate try blocks so a failure in one group does not stop the
        // others; within a group, a failure leaves the later fields null.
        try {
            instanceMethod = httpdnsClass.getMethod("getInstance");
            serverListMethod = httpdnsClass.getMethod("getServerIps");
            getHostByIpMethod = httpdnsClass.getMethod("getHostsByIp", String.class);
            getEntityFromCacheMethod = httpdnsClass.getMethod("getEntityFromCache", String.class);
            getIpsMethod = dnsEntityClass.getMethod("getIps");
            getDnsServerIpMethod = dnsEntityClass.getMethod("getDnsServerIp");
        } catch (Exception ignore) {
        }
        try {
            getClientIpMethod = httpdnsClass.getMethod("getClientIP");
            getClientLineMethod = httpdnsClass.getMethod("getClientLine");
        }catch (Exception ignore) {
        }
        try {
            getDispatchTypeMethod = httpdnsClass.getMethod("getDispatchType", String.class, String.class);
            getVendorByHostAndIPMethod = httpdnsClass.getMethod("getVendorByHostAndIP", String.class, String.class);
            getCnameByHostAndIPMethod = httpdnsClass.getMethod("getCnameByHostAndIP", String.class, String.class);
        }catch (Exception ignore) {
        }
    }

    private static final String REGEX_IPV4 =
            "^(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})(\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})){3}$";

    /**
     * 判断是否是 ipv4 地址
     *
     * @param ip 需要判断的ip
     * @return 是否是ip地址
     */
    public static boolean isIp(String ip) {
        return !TextUtils.isEmpty(ip) && ip.length() >= 7 && ip.length() <= 15
                && ip.matches(REGEX_IPV4);
    }

    public static String getHost(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(str);
            return uri.getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized so concurrent calls set httpdnsObject one at a time. A failed invoke leaves it
     * null, and the next wrapper call tries again.
     */
    private static synchronized void getInstance() {
        if (httpdnsClass != null) {
            try {
                httpdnsObject = instanceMethod.invoke(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 返回匹配当前使用的httpdns sdk版本的HttpDNSServerList
     *
     * @return 最新的httpdns服务器列表
     */
    public static List<String> getHttpDnsServerList() {
        if (serverListMethod == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }
        // Callers get this empty list when the invoke throws; otherwise they get the library's
        // return value as is.
        List<String> ipList = new ArrayList<String>();
        try {
            ipList = (List<String>) serverListMethod.invoke(null);
        } catch (Exception e) {
        }
        return ipList;

    }

    /**
     * 获取cache中的httpdns实体的ip列表和dns服务器ip
     */
    public static DnsEntityResult getDnsEntity(String host) {
        if (getEntityFromCacheMethod == null) {
            return null;
        }

        if (host == null) {
            return null;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }
        // Returns null when the host has no cached entity. If reading the IPs or the DNS server IP
        // throws, the result keeps whatever was set before the failure, so either field may be
        // null.
        DnsEntityResult dnsEntityResult = new DnsEntityResult();
        try {
            Object dnsEntity = getEntityFromCacheMethod.invoke(httpdnsObject, host);
            if (dnsEntity == null) {
                return null;
            }
            dnsEntityResult.setIpList((List<String>) getIpsMethod.invoke(dnsEntity));
            dnsEntityResult.setDnsServerIp((String) getDnsServerIpMethod.invoke(dnsEntity));
        } catch (Throwable e) {
        }
        return dnsEntityResult;
    }

    /**
     * Holder for one cached entry's data. The setters are package-private, so only code in this
     * package fills it.
     */
    public static class DnsEntityResult {

        private List<String> ipList;

        private String dnsServerIp;

        public List<String> getIpList() {
            return ipList;
        }

        void setIpList(List<String> ipList) {
            this.ipList = ipList;
        }

        public String getDnsServerIp() {
            return dnsServerIp;
        }

        void setDnsServerIp(String dnsServerIp) {
            this.dnsServerIp = dnsServerIp;
        }

    }

    /**
     * 获取当前ip关联的host
     *
     * @param ip ip
     */
    public static List<String> getHostByIp(String ip) {
        if (getHostByIpMethod == null) {
            return null;
        }
        if (ip == null) {
            return null;
        }
        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }
        // Stays an empty list when the invoke throws; otherwise the library's return value,
        // possibly null, is returned.
        List<String> hostList = new ArrayList<String>();
        try {
            hostList = (List<String>) getHostByIpMethod.invoke(httpdnsObject, ip);
        } catch (Exception e) {
        }
        return hostList;
    }

    public static String getClientIp() {
        if (getClientIpMethod == null) {
            return null;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String) getClientIpMethod.invoke(httpdnsObject);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getClientLine() {
        if (getClientLineMethod == null) {
            return 0;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return 0;
            }
        }

        try {
            // The cast unboxes the returned object. A null or non-Integer result throws, and the
            // method returns 0.
            return (int) getClientLineMethod.invoke(httpdnsObject);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDispatchType(String host, String ip) {
        if (getDispatchTypeMethod == null) {
            return 0;
        }

        if (host == null || ip == null) {
            return 0;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return 0;
            }
        }

        try {
            return (int) getDispatchTypeMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getCnameByHostAndIP(String host, String ip) {
        if (getCnameByHostAndIPMethod == null) {
            return null;
        }

        if (host == null || ip == null) {
            return null;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String)getCnameByHostAndIPMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVendorByHosAndIP(String host, String ip) {
        if (getVendorByHostAndIPMethod == null) {
            return null;
        }

        if (host == null || ip == null) {
            return null;
        }

        if (httpdnsObject == null) {
            getInstance();
            if (httpdnsObject == null) {
                return null;
            }
        }

        try {
            return (String)getVendorByHostAndIPMethod.invoke(httpdnsObject, host, ip);
        } catch (Exception e) {
            return null;
        }
    }
}
