/*
 * Shows the country list with a letter side bar and returns the chosen country to the caller.
 * Setup is split over the base class's initData, initListener and initView hooks: layout, then
 * views and the side bar listener, then the SelectCountryViewModel whose LiveData drive the list,
 * the letters, scrolling and the result. A side bar touch goes to the ViewModel, which answers
 * with a scroll position; a selection event ends the screen with RESULT_OK.
 */
package com.talriza.chat.me.login.selectcountry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.login.common.bean.SingleEvent;
import com.talriza.chat.me.login.common.widget.ScrollerListener;
import com.talriza.chat.me.login.common.widget.SideBar;
import com.talriza.chat.me.login.selectcountry.adapter.CountryAdapter;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.util.List;

/**
 * 选择国家
 */
public class SelectCountryActivity extends BaseActivity implements View.OnClickListener , ScrollerListener {

    private RecyclerView recyclerView;
    private SideBar sideBar;

    private CountryAdapter adapter;
    private SelectCountryViewModel viewModel;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.me_login_activity_select_country);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        TextView titleTv = findViewById(R.id.toolbar_title);
        titleTv.setText(R.string.me_select_country);
        recyclerView = findViewById(R.id.recycler_view);
        sideBar = findViewById(R.id.side_bar);
        sideBar.setScrollerListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With the activity as owner, values arrive only while it is started and the latest ones
        // are replayed after recreation.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory(getApplication())).get(SelectCountryViewModel.class);
        viewModel.getCountries().observe(this, this::showCountries);
        viewModel.getIndexes().observe(this, this::updateIndexes);
        viewModel.getSelectedCountryEvent().observe(this, this::handleSelectedEvent);
        viewModel.getScrollPosition().observe(this, this::scrollToPosition);
    }

    private void scrollToPosition(Integer position){
        // Null means the letter has no entry or the list is not loaded yet, and is ignored.
        if(position != null){
            recyclerView.scrollToPosition(position);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // scrollToPosition only brings the row into view; the zero offset puts it at the top
            // so the letter's first country heads the list.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    private void updateIndexes(List<String> indexes){
        sideBar.setIndexs(indexes);
    }

    private void handleSelectedEvent(SingleEvent<Country> event){
        if(event != null){
            // A null from consume is ignored by finishWithCountry.
            finishWithCountry(event.consume());

        }
    }

    private void finishWithCountry(Country country){
        if(country != null){
            Intent data = new Intent();
            // The whole Country goes back under the key "countryCode", which the caller must read
            // with that key.
            data.putExtra("countryCode", country);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.toolbar_back_btn) {
            onBackPressed();
        }
    }

    private void showCountries(List<Country> countries){
        // The first list creates the adapter, given the ViewModel, and its layout manager; later
        // lists only swap the data.
        if(adapter == null){
            adapter = new CountryAdapter(getApplicationContext(), viewModel,countries);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setCountries(countries);
        }
    }

    @Override
    public void onLetterSelected(String touchIndex) {
        if(viewModel != null){
            viewModel.onIndexSelected(touchIndex);
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


}
