/*
 * Saves a new page length on every edit of a text field: empty text stores 12, any other text is
 * parsed as a float, and each change is committed at once.
 */
package com.valrofen.az.Printek;

import android.text.Editable;
import android.text.TextWatcher;

class MyTextChangedListener implements TextWatcher {
    Configuration mConfiguration;
    public  MyTextChangedListener(Configuration configuration){
        if(this.mConfiguration == null )
            this.mConfiguration = configuration;

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.toString().equals("")){
            mConfiguration.setPageLength(12f);
            mConfiguration.save();
        }else{
            // Text that isn't a number, such as ".", throws NumberFormatException here; "0" or a
            // negative value becomes 11.6 through setPageLength.
            mConfiguration.setPageLength(Float.valueOf(s.toString()));
            mConfiguration.save();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
