/*
 * Callback a service list adapter calls with the tapped row's view and position.
 */
package com.zenravio.software.barbabrava.interfaces;

import android.view.View;

public interface RecycleViewOnClickListenerHackServico {
    public void onClickListener(View view, int position);
}
