/*
 * Shows the details of one promotion whose id arrives in the "id" extra of the launching Intent.
 * onCreate binds the views and toolbar, reads that id, and then calls chamaPromocao. chamaPromocao
 * queries the "Promocao" node for children whose "id" child equals the id, and fills the name,
 * description, prize and image from each match. The query and listener are kept in fields so that
 * onDestroy can detach that same listener from that same query.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Promocao;

public class TelaPromocoesAtivas extends AppCompatActivity{
    private Toolbar toolbar;
    private TextView txtNome, txtDescricao, txtPremio;
    private ImageView imageView;
    private String idPromocao;
    private Query query;
    private ChildEventListener ouvinte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_promocoes_ativas);

        txtNome = findViewById(R.id.txtTelaPromocoesAtivasNome);
        txtDescricao = findViewById(R.id.txtTelaPromocoesAtivasDescricao);
        txtPremio = findViewById(R.id.txtTelaPromocoesAtivasPremio);
        toolbar = findViewById(R.id.toolbarTelaPromocoesAtivas);
        imageView = findViewById(R.id.imvTelaPromocaoAtiva);

        setSupportActionBar(toolbar);
        setTitle("Detalhes da Promoção");

        //RECEBE O ID DA PROMOÇÃO
        Intent intent = getIntent();
        // The cast needs the extra to be a String; any other Serializable type throws
        // ClassCastException here.
        idPromocao = (String) intent.getSerializableExtra("id");

        chamaPromocao();
    }

    private void chamaPromocao() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Promocao");
        // orderByChild plus equalTo filters on the server, so only matching children reach
        // onChildAdded. If several children match, each one fires in turn and the last one fills
        // the views.
        query = reference.orderByChild("id").equalTo(idPromocao);
        // addChildEventListener returns the listener it was given, and it is stored so onDestroy
        // can remove it.
        ouvinte = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Maps the child's fields onto Promocao, whose getters feed the three text views
                // directly.
                Promocao promocao = dataSnapshot.getValue(Promocao.class);
                txtNome.setText(promocao.getNome());
                txtDescricao.setText(promocao.getDescricao());
                txtPremio.setText(promocao.getPremio());
                if (TelaPromocoesAtivas.this != null) {
                    // Loads the image from getImagen into imageView, and shows the
                    // barbabravabanner drawable if loading fails.
                    Glide.with(TelaPromocoesAtivas.this)
                            .load(promocao.getImagen())
                            .error(R.drawable.barbabravabanner)
                            .into(imageView);
                }
            }

            // Edits, removals and moves are ignored, so the screen keeps the values it first
            // loaded until it is reopened.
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
        // Detaches the listener from the query it was added to, so no later callback writes into
        // the views of a destroyed screen.
        query.removeEventListener(ouvinte);
    }
}
