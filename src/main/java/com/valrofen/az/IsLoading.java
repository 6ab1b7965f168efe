package com.valrofen.az;

/** Whether a page is being fetched; its listener hears each change. */
public class IsLoading {
    private boolean loading;
    private OnLoadingListener listener;

    public interface OnLoadingListener {
        void onChange();
    }

    public void setListener(OnLoadingListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (listener != null) {
            listener.onChange();
        }
    }
}
