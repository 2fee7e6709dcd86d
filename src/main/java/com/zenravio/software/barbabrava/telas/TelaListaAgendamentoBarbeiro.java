/*
 * Lists the logged-in barber's orders whose status is "Espera" and opens an order's details when
 * its row is tapped. onCreate reads the barber key saved in the "INFORMACOES_LOGIN_AUTOMATICO"
 * preferences and calls chamaLista. chamaLista watches the barber's "PedidosRealizadosBarbeiro"
 * entries and rebuilds the list and adapter on every change until onDestroy detaches the listener.
 * A tap passes the order number, order key, slot key and customer key of that row to
 * TelaDetalhesPedidos.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaPedidosAdapter;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaListaAgendamentoBarbeiro extends AppCompatActivity implements RecycleViewOnClickListenerHack {
    RecyclerView recycler;
    private Toolbar toolbar;
    private List<Pedidos> imgList;
    LinearLayoutManager linearLayoutManager;
    private ListaPedidosAdapter adapter;
    private String idUduario;
    private ProgressBar progressBar;
    private ImageView imvSemItem;
    private Query consulta;
    private ValueEventListener ouvinte;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_agendamento_barbeiro);
        recycler = (RecyclerView)findViewById(R.id.rcvTelaAgendamentoBarbeiro);
        toolbar = (Toolbar)findViewById(R.id.toolbarTelaListaAgendamentoBarbeiro);
        progressBar = (ProgressBar)findViewById(R.id.progressBarTelaListaAgendamentoBarbeiro);
        imvSemItem = (ImageView)findViewById(R.id.imvTelaListaAgendamentoBarbeiroSemItem);
        setSupportActionBar(toolbar);
        setTitle("Lista De Pedidos");
        imgList = new ArrayList<>();

        SharedPreferences preferencias = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", MODE_PRIVATE);
        // Defaults to null when no key was saved, so a stored login key is needed before this
        // screen opens.
        idUduario = preferencias.getString("id", null);
        chamaLista();

    }


    private void chamaLista() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // addValueEventListener keeps firing on every change, so the list is rebuilt each time until
        // onDestroy removes the listener.
        consulta = FirebaseDatabase.getInstance().getReference().child("PedidosRealizadosBarbeiro").child(idUduario).orderByChild("status").equalTo("Espera");
        ouvinte = consulta.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing before each rebuild keeps entries from an earlier snapshot out
                        // of the new list.
                        imgList.clear();
                        progressBar.setVisibility(View.GONE);
                        imvSemItem.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        // With no waiting orders the placeholder image replaces the list; the loop
                        // then adds nothing and an empty adapter is still set.
                        if (!dataSnapshot.exists()) {
                            progressBar.setVisibility(View.GONE);
                            imvSemItem.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.GONE);

                        }

                        for (DataSnapshot dados: dataSnapshot.getChildren()) {
                            Pedidos img  = dados.getValue(Pedidos.class);

                            imgList.add(img);

                        }
                        if (getApplicationContext() != null) {

                            // A new adapter is built for each snapshot, and chamaClick has to run
                            // after it is created because it registers the tap listener on that
                            // adapter.
                            adapter = new ListaPedidosAdapter(imgList, TelaListaAgendamentoBarbeiro.this);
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
    protected void onDestroy() {
        super.onDestroy();
        consulta.removeEventListener(ouvinte);
    }
    @Override
    public void onClickListener(View view, int position) {

        Intent intent = new Intent(TelaListaAgendamentoBarbeiro.this,TelaDetalhesPedidos.class);
        // The position indexes imgList, the same list the adapter was built from, so it points at
        // the row that was tapped.
        intent.putExtra("numero", imgList.get(position).getNumeroPedido());
        intent.putExtra("id", imgList.get(position).getId());
        intent.putExtra("idHorario", imgList.get(position).getIdHorario());
        // The customer key is sent under "idCliente"; the other extras use "numero", "id" and
        // "idHorario".
        intent.putExtra("idCliente", imgList.get(position).getIdUsuario());
        startActivity(intent);
    }
    private void chamaClick() {


        // Registers this screen with the adapter so that row taps reach onClickListener above.
        adapter.setRecycleViewOnClickListenerHack2(this);
    }
}
