// Stand-in for Autocomplete's (com.otaliastudios.autocomplete) AutocompletePresenter: gives the popup's view and size,
// filters on each query, and passes a clicked item on to the Autocomplete that uses it.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AutocompletePresenter<T> {

    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    interface ClickListener<T> {
        void onItemClicked(T item);
    }

    private final Context context;
    ClickListener<T> clickListener;

    public AutocompletePresenter(Context context) { this.context = context; }

    protected Context getContext() { return context; }

    protected PopupDimensions getPopupDimensions() { return new PopupDimensions(); }

    protected abstract View getView();

    protected abstract void onQuery(CharSequence query);

    protected void dispatchClick(T item) {
        if (clickListener != null) clickListener.onItemClicked(item);
    }
}
