/*
 * State held for observers of one ViewModel instance: reload and dismiss signals, the selected
 * country and a search key. Each trigger wraps a new Object in a new SingleEvent, so every call is
 * a distinct value, while selectedCountry and searchKey are plain values replayed to newly
 * attached observers. All setters use setValue and so must run on the main thread.
 */
package com.talriza.chat.me.login.selectcountry;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class SelectCountryEventViewModel extends ViewModel {

    private MutableLiveData<SingleEvent<Object>> reloadEvent = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Object>> dismissEvent = new MutableLiveData<>();
    private MutableLiveData<Country> selectedCountry = new MutableLiveData<>();
    private MutableLiveData<String> searchKey = new MutableLiveData<>();

    public LiveData<SingleEvent<Object>> getReloadEvent(){
        return reloadEvent;
    }

    public LiveData<String> getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String key){
        searchKey.setValue(key);
    }

    public LiveData<SingleEvent<Object>> getDismissEvent(){
        return dismissEvent;
    }

    public void triggerReload(){
        reloadEvent.setValue(new SingleEvent<>(new Object()));
    }

    public LiveData<Country> getSelectedCountry(){
        return selectedCountry;
    }

    public void setSelectedCountry(Country country){
        selectedCountry.setValue(country);
    }

    public void triggerDismiss(){
        dismissEvent.setValue(new SingleEvent<>(new Object()));
    }
}
