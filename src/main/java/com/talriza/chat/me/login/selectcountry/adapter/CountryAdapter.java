/*
 * Feeds a list of Country objects into a RecyclerView. Each row is inflated from item_country,
 * wrapped in a CountryViewHolder and bound to the country at its position together with the
 * SelectCountryViewModel, which receives row clicks. The list is held by reference and can be
 * swapped through setCountries, which redraws the rows.
 */
package com.talriza.chat.me.login.selectcountry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.me.login.selectcountry.SelectCountryViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
    private List<Country> countries;
    private Context context;
    private SelectCountryViewModel listener;

    public CountryAdapter(Context context, SelectCountryViewModel vm, List<Country> countries) {
        this.countries = countries;
        this.context = context;
        listener = vm;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root leaves the view without layout parameters, so the check below
        // supplies full width and content height.
        View view = View.inflate(context, R.layout.item_country, null);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(
                    new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        bindCountry(holder, position);
    }

    public void bindCountry(CountryViewHolder holder, final int position) {
        // A null list or an index outside it binds nothing, and the holder keeps whatever it
        // showed before.
        if (countries == null || position < 0 || position >= countries.size()) {
            return;
        }
        final Country country = countries.get(position);
        holder.bind(country, listener);
    }

    @Override
    public int getItemCount() {
        if (countries == null) {
            return 0;
        }
        return countries.size();
    }

    public void setCountries(List<Country> countries) {
        this.countries = null;
        this.countries = countries;
        // Every row is redrawn, since no finer change information is given.
        notifyDataSetChanged();
    }
}
