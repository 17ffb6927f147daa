// Stand-in for Autocomplete's (com.otaliastudios.autocomplete) AutocompleteCallback: told of a clicked item and of the popup showing or hiding.
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
