/*
 * Holds the views of one country row and fills them from a Country: the index header, the name and
 * the dial code. A click on the row passes that country to SelectCountryViewModel.selectCountry.
 */
package com.talriza.chat.me.login.selectcountry.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.me.login.selectcountry.SelectCountryViewModel;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class CountryViewHolder extends RecyclerView.ViewHolder {

    private TextView indexText;
    private View indexLayout;
    private TextView nameText;
    private TextView codeText;

    public CountryViewHolder(View itemView) {
        super(itemView);
        indexLayout = itemView.findViewById(R.id.index_layout);
        indexText = itemView.findViewById(R.id.index_tv);
        nameText = itemView.findViewById(R.id.name);
        codeText = itemView.findViewById(R.id.code);
    }

    private static void notifyItemClick(SelectCountryViewModel vm, Country country, View view) {
        vm.selectCountry(country);
    }

    public void bind(final Country country, final SelectCountryViewModel vm) {
        // The listener is set on every bind and replaces the one from the holder's last use, so a
        // recycled row reports the country it now shows.
        itemView.setOnClickListener((v) -> notifyItemClick(vm, country, v));
        // Only rows that carry an index letter show the header; the others hide it with GONE so it
        // takes no space.
        if (TextUtils.isEmpty(country.getIndexLetter())) {
            indexLayout.setVisibility(View.GONE);
        } else {
            indexLayout.setVisibility(View.VISIBLE);
            indexText.setText(country.getIndexLetter());
        }
        nameText.setText(country.getName());
        codeText.setText(country.getDialCode());
    }
}
