/*
 * Carries one country entry with its name, index letter, ISO code, dialing code and region.
 * Entries are ordered by a sort key derived from the name, so lists of them can be sorted. The
 * class is Serializable so an entry can travel in bundles and intents.
 */
package com.talriza.chat.me.login.selectcountry.bean;

import com.talriza.chat.util2.DefaultStringProcessor;
import com.talriza.chat.util2.StringProcessor;

import java.io.Serializable;

public class Country implements Serializable, Comparable{
    private String sortKey;
    private StringProcessor converter = new DefaultStringProcessor();
    private String name;
    private String indexLetter;
	private String isoCode;
    private String code;
    private String region;

    @Override
    public int compareTo(Object obj) {
        return this.compareSortKey((Country)obj);
    }

	public String getIsoCode() {
		return isoCode;
	}
	
	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}
	
	public String getName() {
        return name;
    }
    public String getRegion() {
        return region;
    }
    public String getIndexLetter() {
        return indexLetter;
    }
    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }
    public void setName(String name) {
        // The sort key is recomputed from each new name by the string processor, and compareTo and
        // compareSortKey compare that key.
        sortKey = converter.process(name);
        this.name = name;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public String getCode() {
        return  code;
    }
    public String getDialCode() {
        // A plus is prefixed unless one is already there: a stored code of 86 gives +86.
        if (code != null && code.startsWith("+")) {
            return code;
        }
        return "+" + code;
    }
    public void setCode(String code) {
        if (code != null) {
            // Everything up to and including the last plus is dropped, so +86 and 00+86 both store
            // 86 and the stored code holds no plus.
            int ind = code.lastIndexOf("+");
            if (ind >= 0) {
                code = code.substring(ind + 1);
            }
        }
        this.code = code;
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Country [country=").append(name);
    	sb.append(", code=").append(code);
    	sb.append(", sortKey=").append(sortKey);
    	sb.append("]");
    	return sb.toString();
    }
	
	public int compareSortKey(Country another) {
	    return this.sortKey.compareTo(another.sortKey);
    }
}
