/*
 * Holds one domain name, its list of IP strings and a numeric id as the row type that the DAO in
 * this package reads and writes. The companion turns a domain-to-IP map into a list of such rows.
 */
package com.talriza.chat.net.dns.database;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public final class DomainEntity implements Serializable {

    private long id;
    private String domain;
    private List<String> ipList;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final List<String> getIpList() {
        return ipList;
    }

    public final void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }

    public static final DomainEntity.Companion Companion = new DomainEntity.Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds one entity per map entry, numbering the ids from 0 in iteration order.
         */
        public final List<DomainEntity> buildEntityList(HashMap<String, List<String>> hashMap) {
            // A null map yields null, not an empty list, so callers must check before passing the
            // result to insertAll.
            if (hashMap == null) {
                return null;
            }
            ArrayList list = new ArrayList();
            // Ids restart at 0 on every call and follow HashMap iteration order, which is
            // unspecified, so a map with two domains gets ids 0 and 1 in either pairing.
            long i = 0;
            for (Map.Entry<String, List<String>> next : hashMap.entrySet()) {
                DomainEntity domainEntity = new DomainEntity();
                domainEntity.setId(i);
                domainEntity.setDomain(next.getKey());
                // The map's own list object is stored, not a copy.
                domainEntity.setIpList(next.getValue());
                list.add(domainEntity);
                i++;
            }
            return list;
        }
    }
}
