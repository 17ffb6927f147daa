// Stand-in for input-mask-android's MaskedTextChangedListener: formats an EditText's digits with a mask such as
// "([000]) [000]-[0000]" (a [0] slot takes one digit; the rest is literal) and reports to a ValueListener.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final String formato;
    private final EditText campo;
    private final ValueListener valueListener;
    private boolean editando;

    // autocomplete no se usa (los literales se escriben sólo antes de un dígito tecleado); listener tampoco (el código pasa null).
    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.formato = format;
        this.campo = field;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (editando) return;
        StringBuilder digitos = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) digitos.append(s.charAt(i));
        }
        StringBuilder texto = new StringBuilder(), pendiente = new StringBuilder(), extraido = new StringBuilder();
        boolean enRanura = false, lleno = true;
        int d = 0;
        for (char c : formato.toCharArray()) {
            if (c == '[') enRanura = true;
            else if (c == ']') enRanura = false;
            else if (!enRanura) pendiente.append(c);
            else if (d < digitos.length()) {
                texto.append(pendiente).append(digitos.charAt(d));
                extraido.append(digitos.charAt(d++));
                pendiente.setLength(0);
            } else lleno = false;
        }
        if (!texto.toString().equals(s.toString())) {
            editando = true;
            s.replace(0, s.length(), texto);
            campo.setSelection(s.length());
            editando = false;
        }
        if (valueListener != null) valueListener.onTextChanged(lleno, extraido.toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Sin autocompletado no hay nada que escribir al recibir el foco.
    }
}
