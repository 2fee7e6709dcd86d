/*
 * Shows the entries under the Promocao node as a live list. chamaLista attaches a value listener
 * that rebuilds imgList and a new adapter on each change. A tap opens TelaPromocoesAtivas with the
 * tapped promotion's id. The listener and its reference are stored so onDestroy can detach them.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaPromocaoAdapter;
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaListaPromocao extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    /**
     * Backs the adapter, so the position passed to onClickListener indexes it directly.
     */
    private List<Promocao> imgList;
    private ListaPromocaoAdapter adapter;
    private RecyclerView recycler;
    private Toolbar toolbar;
    LinearLayoutManager linearLayoutManager;
    /**
     * Kept with ouvinte so onDestroy removes the same listener that chamaLista added.
     */
    private DatabaseReference referencia;
    private ValueEventListener ouvinte;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_promocao);

        recycler = (RecyclerView)findViewById(R.id.crvTelaListaPromocoes);
        toolbar= (Toolbar)findViewById(R.id.toolbarTelaListaPromocoes);
        setSupportActionBar(toolbar);
        setTitle("Lista de Promoções");
        imgList = new ArrayList<Promocao>();

        chamaLista();
    }


    private void chamaLista(){

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        referencia = FirebaseDatabase.getInstance().getReference("Promocao");
        ouvinte = referencia
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each snapshot holds the whole node, so the list is cleared and rebuilt
                        // rather than appended to; a node with no children leaves the list empty.
                        imgList.clear();
                        for (DataSnapshot dados: dataSnapshot.getChildren()){
                            Promocao promocao = dados.getValue(Promocao.class);
                            imgList.add(promocao);
                        }

                        if (TelaListaPromocao.this != null){
                            // A new adapter is made on every update, and chamaClick must follow it
                            // because it registers on the adapter field.
                            adapter = new ListaPromocaoAdapter(imgList, TelaListaPromocao.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            chamaClick();
                            recycler.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }



    @Override
    public void onClickListener(View view, int position) {

        Intent intent = new Intent(TelaListaPromocao.this, TelaPromocoesAtivas.class);
        // Only the promotion id is passed on, under the "id" key.
        intent.putExtra("id", imgList.get(position).getId());
        startActivity(intent);

    }

    private void chamaClick(){
        adapter.setRecycleViewOnClickListenerHack2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // referencia and ouvinte are set by chamaLista during onCreate, so both are non-null here.
        referencia.removeEventListener(ouvinte);
    }


}
