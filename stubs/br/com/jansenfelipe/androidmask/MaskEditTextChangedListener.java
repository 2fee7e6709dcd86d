// Stand-in for br.com.jansenfelipe androidmask (not served): a TextWatcher that keeps an EditText's text to a mask, '#' being a digit.
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mascara;
    private final EditText campo;
    private boolean atualizando;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mascara = mask;
        this.campo = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }
        String digitos = s.toString().replaceAll("[^0-9]", "");
        StringBuilder texto = new StringBuilder();
        int proximo = 0;
        // Os caracteres fixos da mascara so entram quando ha um digito depois deles; o que passa da mascara e descartado.
        for (int i = 0; i < mascara.length() && proximo < digitos.length(); i++) {
            char c = mascara.charAt(i);
            if (c == '#') {
                texto.append(digitos.charAt(proximo++));
            } else {
                texto.append(c);
            }
        }
        if (!texto.toString().equals(s.toString())) {
            atualizando = true;
            campo.setText(texto);
            campo.setSelection(texto.length());
            atualizando = false;
        }
    }
}
