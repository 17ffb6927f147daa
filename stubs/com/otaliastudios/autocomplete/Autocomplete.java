// Stand-in for Autocomplete's (com.otaliastudios.autocomplete) Autocomplete: watches an EditText; on each change it
// queries the presenter and shows the presenter's view in a PopupWindow under the field; a click on an item goes to the
// callback and closes the popup. A new Autocomplete on the same EditText replaces the previous one.
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.Map;
import java.util.WeakHashMap;

public class Autocomplete<T> implements TextWatcher {
    private static final Map<EditText, Autocomplete<?>> activos = new WeakHashMap<>();

    private final EditText campo;
    private final AutocompletePresenter<T> presenter;
    private final AutocompleteCallback<T> callback;
    private final PopupWindow popup;
    private boolean aplicandoClic;

    public static <T> Builder<T> on(EditText source) { return new Builder<>(source); }

    public static class Builder<T> {
        private final EditText campo;
        private float elevacion;
        private Drawable fondo;
        private AutocompletePresenter<T> presenter;
        private AutocompleteCallback<T> callback;

        Builder(EditText campo) { this.campo = campo; }

        public Builder<T> with(float elevation) { elevacion = elevation; return this; }

        public Builder<T> with(Drawable background) { fondo = background; return this; }

        public Builder<T> with(AutocompletePresenter<T> presenter) { this.presenter = presenter; return this; }

        public Builder<T> with(AutocompleteCallback<T> callback) { this.callback = callback; return this; }

        public Autocomplete<T> build() { return new Autocomplete<>(this); }
    }

    private Autocomplete(Builder<T> b) {
        campo = b.campo;
        presenter = b.presenter;
        callback = b.callback;
        popup = new PopupWindow(campo.getContext());
        popup.setContentView(presenter.getView());
        popup.setBackgroundDrawable(b.fondo);
        popup.setElevation(b.elevacion);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setOnDismissListener(() -> callback.onPopupVisibilityChanged(false));
        presenter.clickListener = this::alHacerClic;
        Autocomplete<?> anterior = activos.put(campo, this);
        if (anterior != null) {
            campo.removeTextChangedListener(anterior);
            anterior.popup.dismiss();
        }
        campo.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (aplicandoClic) return;
        if (s.length() == 0) {
            popup.dismiss();
            return;
        }
        presenter.onQuery(s);
        if (!popup.isShowing() && campo.getWindowToken() != null) {
            AutocompletePresenter.PopupDimensions dim = presenter.getPopupDimensions();
            popup.setWidth(dim.width);
            popup.setHeight(dim.height);
            popup.showAsDropDown(campo);
            callback.onPopupVisibilityChanged(true);
        }
    }

    private void alHacerClic(T item) {
        aplicandoClic = true;
        // The boolean that onPopupItemClicked returns is ignored here, and the popup is dismissed
        // after every click; in the library, only a true return dismisses it.
        callback.onPopupItemClicked(campo.getText(), item);
        aplicandoClic = false;
        popup.dismiss();
    }
}
