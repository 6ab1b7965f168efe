package com.valrofen.az.Spinner;

import android.widget.BaseAdapter;

public class SingleSpinnerSearch {
    /** The list adapter of the search dialog last set up; callers notify it after refilling their list. */
    public static BaseAdapter adapter;
}
