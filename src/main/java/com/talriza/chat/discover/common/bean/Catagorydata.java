/*
 * One loaded category page, built by hand in DiscoverViewModel.loadCategory: request values echoed
 * back beside the response's has_next and its two lists.
 */
package com.talriza.chat.discover.common.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Catagorydata {

    public boolean isBackground;

    public int catagoryid;

    public String  catagorytype;

    public List<CatagroyBean> CatagoryList;

    public int _page;

    public boolean hasNext;

    public List<AfCataGroyInfo> CatagoryDataList;

}
