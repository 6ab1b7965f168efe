/*
 * Base RecyclerView holder that records the bound position and calls the subclass's clear() on
 * each onBind, so views are reset before new data goes in.
 */
package com.valrofen.az.Adpater;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int mCurrentPosition;
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    public void onBind(int position) {
        mCurrentPosition = position;
        clear();
    }
    public int getCurrentPosition() {
        return mCurrentPosition;
    }
    protected abstract void clear();
}
