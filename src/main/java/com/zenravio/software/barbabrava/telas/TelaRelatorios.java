/*
 * Report menu that shows the barbershop cover image and opens one of two billing detail screens.
 * onCreate binds the views and toolbar, then calls chamaCapa, which starts listening on the
 * "PerfilBarbearia" node. It then makes the two text views launch TelaDetalheFaturamentoGeral or
 * TelaDetalheFaturamentoBarbeiro. referencia and ouvinte are fields set in chamaCapa and read in
 * onDestroy, so chamaCapa must have run before the screen is destroyed.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.PerfilBarbearia;

public class TelaRelatorios extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView imvCapa;
    private TextView txtFaturamentoGeral, txtFaturamentoBarbeiro;
    private DatabaseReference referencia;
    private ChildEventListener ouvinte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_relatorios);

        toolbar = findViewById(R.id.toolbarTelaRelatorios);
        txtFaturamentoGeral = findViewById(R.id.txtTelaRelatoriosFaturamentoGeral);
        txtFaturamentoBarbeiro = findViewById(R.id.txtTelaRelatoriosFaturamentoBarbeiro);
        imvCapa = findViewById(R.id.imvTelaRelatorioCapa);

        setSupportActionBar(toolbar);
        setTitle("Relatórios");
        // Only starts an asynchronous listener, so the cover appears whenever data arrives,
        // independent of the click setup below.
        chamaCapa();


        // The text views act as buttons. Each tap starts a detail activity with no extras and
        // leaves this screen on the back stack.
        txtFaturamentoGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TelaRelatorios.this, TelaDetalheFaturamentoGeral.class);
                startActivity(intent);
            }
        });

        txtFaturamentoBarbeiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TelaRelatorios.this, TelaDetalheFaturamentoBarbeiro.class);
                startActivity(intent);
            }
        });
    }

    private void chamaCapa() {
        // Listens on the whole node with no filter, so onChildAdded fires once per child profile
        // and every child loads into the same imvCapa. Glide replaces the earlier request on that
        // view, so the last child's image is the one that stays.
        referencia = FirebaseDatabase.getInstance().getReference("PerfilBarbearia");
        // The listener is kept and removed in onDestroy, so it loads no image after the screen has
        // closed.
        ouvinte = referencia.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Maps the child onto PerfilBarbearia; only getImagemCapas is read.
                PerfilBarbearia perfilBarbearia = dataSnapshot.getValue(PerfilBarbearia.class);
                // This comparison is always true; onDestroy removes the listener instead.
                if (TelaRelatorios.this != null) {
                    // Shows the iconinseririmagen drawable when the cover image fails to load.
                    Glide.with(TelaRelatorios.this)
                            .load(perfilBarbearia.getImagemCapas())
                            .error(R.drawable.iconinseririmagen)
                            .into(imvCapa);
                }
            }

            // Later edits, removals and moves are ignored, so a changed cover shows only after the
            // screen is reopened.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must be the same reference and listener stored in chamaCapa, or the listener stays
        // attached.
        referencia.removeEventListener(ouvinte);
    }
}
