/*
 * Loads the country list off the main thread as soon as it is created, sorts it and derives the
 * side-bar letters with the row each letter jumps to. publishCountries fills indexMap and posts
 * the list and letters; onIndexSelected reads that map to post a scroll position, and
 * selectCountry wraps a choice in a SingleEvent. Until loading ends, letter lookups give null.
 */
package com.talriza.chat.me.login.selectcountry;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.me.login.common.BaseLoginViewModel;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectCountryViewModel extends BaseLoginViewModel {

    private HashMap<String, Integer> indexMap;
    private MutableLiveData<List<Country>> countries = new MutableLiveData<>();
    private MutableLiveData<List<String>> indexes = new MutableLiveData<>();
    private MutableLiveData<Integer> scrollPosition = new MutableLiveData<>();
    private MutableLiveData<SingleEvent<Country>> selectedCountry = new MutableLiveData<>();

    public SelectCountryViewModel(Application application) {
        super(application);
        loadCountries();
    }

    private void loadCountries(){
        // Started from the constructor, so work is under way before observers attach; results come
        // back via postValue from the executor thread.
        ExecutorManager.getInstance().getDefaultExecutor().execute(this::sortCountries);
    }

    private void sortCountries(){
        ArrayList<Country> cachedCountries = repository.loadCountryList(getApplication());
        if (cachedCountries == null) {
            cachedCountries = new ArrayList<>();
        }

        // Order comes from Country.compareSortKey, not the name, so rows sharing a first letter
        // need not be adjacent; the first such row wins the letter.
        Collections.sort(cachedCountries, Country::compareSortKey);
        publishCountries(cachedCountries);
    }

    public LiveData<List<Country>> getCountries(){
        return countries;
    }

    public LiveData<List<String>> getIndexes(){
        return indexes;
    }

    public LiveData<SingleEvent<Country>> getSelectedCountryEvent(){
        return selectedCountry;
    }

    public LiveData<Integer> getScrollPosition(){
        return scrollPosition;
    }

    public void selectCountry(Country country){
        if(country != null){
            selectedCountry.setValue(new SingleEvent<>(country));
        }
    }

    public void onIndexSelected(String key){
        scrollPosition.setValue(indexPosition(key));
    }

    private Integer indexPosition(String key){
        if (indexMap == null) {
            return null;
        }

        return indexMap.get(key);
    }

    private void publishCountries(List<Country> list){
        // Only a null letter list is posted here; countries is never set, so the screen gets no
        // list.
        if (list == null || list.isEmpty()) {
            indexes.postValue(null);
            return;
        }
        if (indexMap == null) {
            indexMap = new HashMap();
        }
        int position = 0;
        ArrayList<String> allIndexes = new ArrayList<>();
        for (Country bean : list) {
            String key = toIndexLetter(bean.getName());
            if (!TextUtils.isEmpty(key)) {
                // Only the first country with each letter gets setIndexLetter and a map entry:
                // Albania, Algeria, Belgium give A at 0 and B at 2, and Algeria has no letter set.
                if (!allIndexes.contains(key)) {
                    bean.setIndexLetter(key);
                    allIndexes.add(key);
                    indexMap.put(key, position);
                }
            }
            // Every row is counted, even ones without a letter, so map values match list
            // positions.
            position++;
        }

        allIndexes.add("#");
        // "#" always comes last and points to the last row: with three rows position ends at 3, so
        // "#" maps to 2.
        indexMap.put("#", position - 1);
        countries.postValue(list);
        indexes.postValue(allIndexes);

    }

    private String toIndexLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String firstLetter = name.substring(0, 1);
        return firstLetter.toUpperCase();
    }
}
