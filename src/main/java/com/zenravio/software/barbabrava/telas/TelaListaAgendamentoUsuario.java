/*
 * Shows the logged-in user's pending orders as a live list. onCreate reads the user id from the
 * automatic-login preferences, and chamaLista attaches a value listener to that user's orders
 * whose status is "Espera". Each update rebuilds imgList and a new adapter, and switches between
 * the list and an empty-state image. Tapping a row opens the order details with that order's ids,
 * and onDestroy detaches the listener.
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
import com.zenravio.software.barbabrava.adapter.ListaPedidosUsuariosAdapter;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaListaAgendamentoUsuario extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    /**
     * Backs the adapter, and the positions passed to onClickListener index into it, so it is
     * cleared and refilled rather than reassigned.
     */
    private List<Pedidos> imgList;
    /**
     * Null when no "id" was saved under the login preferences; used as the child key under
     * PedidosRealizados.
     */
    private String idUduario;
    private ListaPedidosUsuariosAdapter adapter;
    RecyclerView recycler;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ImageView imvSemItem;
    LinearLayoutManager linearLayoutManager;
    /**
     * The query and its listener are kept as a pair so onDestroy removes exactly this listener.
     */
    private Query consulta;
    private ValueEventListener ouvinte;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_agendamento_usuario);


        recycler = (RecyclerView) findViewById(R.id.rcvTelaListaAgendamentoUsuario);
        toolbar = (Toolbar) findViewById(R.id.toolbarTelaListaAgendamentoUsuario);
        progressBar = (ProgressBar) findViewById(R.id.progressBarTelaListaAgendamentoUsuario);
        imvSemItem = (ImageView)findViewById(R.id.imvTelaListaAgendamentoUsuarioSemItem);
        setSupportActionBar(toolbar);
        setTitle("Lista De Pedidos");


        imgList = new ArrayList<Pedidos>();

        SharedPreferences sharedPreferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",MODE_PRIVATE);
        idUduario= sharedPreferences.getString("id",null);

        // Must run after the views and imgList above are set, because the listener's callback uses
        // them.
        chamaLista();
    }


    private void chamaLista(){

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        // Path PedidosRealizados/<user id>, keeping only children whose "status" equals "Espera",
        // so only pending orders reach onDataChange.
        consulta = FirebaseDatabase.getInstance().getReference("PedidosRealizados")
                .child(idUduario)
                .orderByChild("status")
                .equalTo("Espera");
        ouvinte = consulta.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each callback carries the full current result, so clearing first keeps
                        // repeated updates from duplicating rows.
                        imgList.clear();
                        progressBar.setVisibility(View.GONE);
                        imvSemItem.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        // With no matching orders the empty-state image replaces the list; the
                        // loop below then adds nothing and the adapter gets an empty list.
                        if (!dataSnapshot.exists()){
                            progressBar.setVisibility(View.GONE);
                            imvSemItem.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.GONE);
                        }

                        for (DataSnapshot dados: dataSnapshot.getChildren()){
                            Pedidos pedido = dados.getValue(Pedidos.class);
                            imgList.add(pedido);
                        }

                        // A reference to the enclosing activity is never null, so this block
                        // always runs; onDestroy removes the listener once the activity is gone.
                        if (TelaListaAgendamentoUsuario.this != null){
                            adapter = new ListaPedidosUsuariosAdapter(imgList, TelaListaAgendamentoUsuario.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            // Must follow the adapter's creation, since chamaClick registers this
                            // activity on the adapter field.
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
        // consulta and ouvinte are set by chamaLista during onCreate, so both are non-null here.
        consulta.removeEventListener(ouvinte);
    }


    @Override
    public void onClickListener(View view, int position) {

        Intent intent = new Intent(TelaListaAgendamentoUsuario.this, TelaDetalhesPedidosUsuarios.class);
        // Extras read by TelaDetalhesPedidosUsuarios; "quem" set to "Usuario" marks the user side
        // as the caller.
        intent.putExtra("numero", imgList.get(position).getNumeroPedido());
        intent.putExtra("id", imgList.get(position).getId());
        intent.putExtra("idHorario", imgList.get(position).getIdHorario());
        intent.putExtra("quem", "Usuario");
        intent.putExtra("idUsuario", imgList.get(position).getIdUsuario());
        startActivity(intent);

    }

    private void chamaClick(){
        adapter.setRecycleViewOnClickListenerHack2(this);
    }
}
