/*
 * Static about screen; onCreate only inflates tela_sobre_barbearia, with no data loading or
 * listeners.
 */
package com.zenravio.software.barbabrava.telas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenravio.software.barbabrava.R;

public class TelaSobreBarbearia extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_sobre_barbearia);
    }
}
