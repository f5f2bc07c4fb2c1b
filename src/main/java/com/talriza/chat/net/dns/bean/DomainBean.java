/*
 * Turns the server's list of domain entries into a lookup map from each domain to its IP strings;
 * Companion is one shared instance holding the builder.
 */
package com.talriza.chat.net.dns.bean;

import java.util.HashMap;
import java.util.List;

/** Domain to address list entries as the server sends them for the IP pool. */
public final class DomainBean {
    public static final Companion Companion = new Companion();

    public static final class Domain {
        private String domain;
        private List<String> ipList;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public List<String> getIpList() {
            return ipList;
        }

        public void setIpList(List<String> ipList) {
            this.ipList = ipList;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** Map of domain to its addresses; entries without a domain are skipped. */
        public HashMap<String, List<String>> buildDomainData(List<Domain> list) {
            HashMap<String, List<String>> map = new HashMap<>();
            // A null input gives an empty map, never null.
            if (list != null) {
                for (Domain item : list) {
                    // Entries with a null list are skipped too; a domain that appears twice keeps
                    // the later list, since put replaces the earlier one, and the lists are stored
                    // as they are, not copied.
                    if (item != null && item.getDomain() != null && item.getIpList() != null) {
                        map.put(item.getDomain(), item.getIpList());
                    }
                }
            }
            return map;
        }
    }
}
