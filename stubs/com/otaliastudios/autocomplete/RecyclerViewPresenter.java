// Stand-in for Autocomplete's (com.otaliastudios.autocomplete) RecyclerViewPresenter: a presenter whose popup view is
// a vertical RecyclerView with the subclass's adapter.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {
    private RecyclerView lista;

    public RecyclerViewPresenter(Context context) { super(context); }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    @Override
    protected View getView() {
        if (lista == null) {
            lista = new RecyclerView(getContext());
            lista.setLayoutManager(new LinearLayoutManager(getContext()));
            lista.setAdapter(instantiateAdapter());
        }
        return lista;
    }
}
