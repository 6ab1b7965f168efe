/*
 * Base RecyclerView holder that records the adapter position on each bind and then calls the
 * subclass's clear hook.
 */
package com.valrofen.az.Items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Stores the position before calling clear, so clear already sees the new value through
     * getCurrentPosition.
     */
    public void onBind(int position) {

        mCurrentPosition = position;
        clear();

    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected abstract void clear();
}
