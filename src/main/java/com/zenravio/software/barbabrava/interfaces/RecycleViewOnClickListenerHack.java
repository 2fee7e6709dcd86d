package com.zenravio.software.barbabrava.interfaces;

import android.view.View;

/**
 * Essa classe intefaces tem o trabalho de pegar um click em recycleView e acioar outro click
 * personalisado que se adapte de acordo com as chamadas e tenham a mesma instancia
 */

public interface RecycleViewOnClickListenerHack {
    /**
     * Called with the clicked view and its adapter position.
     */
    public void onClickListener(View view, int position);
}
