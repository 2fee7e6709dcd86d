/*
 * Lists barbers and, after a tap, that barber's pending orders in the same RecyclerView, with
 * lista recording the level shown. chamaLista listens to the Barbeiros node, and chamaPedidos
 * listens to PedidosRealizadosBarbeiro/<barber id> filtered to status "Espera". Each callback
 * rebuilds its own list, creates a fresh adapter and sets lista. onClickListener and onBackPressed
 * branch on lista: a barber tap goes down a level, an order tap opens its details, and back from
 * the orders returns to the barbers. Each listener is swapped rather than stacked, and both are
 * removed in onDestroy.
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaBarbeiroAdapter;
import com.zenravio.software.barbabrava.adapter.ListaPedidosAdapter;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaListaPedidos extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    /**
     * Barbers shown at level 1; imgList2 holds the orders shown at level 2, and each is cleared
     * and refilled only by its own listener.
     */
    private List<Barbeiros> imgList;
    private List<Pedidos> imgList2;
    /**
     * Set from the tapped barber before chamaPedidos runs, because it is the child key of the
     * orders query.
     */
    private String idBarbeiro;
    private ListaBarbeiroAdapter adapter;
    private ListaPedidosAdapter adapterPedido;
    RecyclerView recycler;
    private Toolbar toolbar;
    /**
     * Starts at 0 before the first barbers callback; at 0 or 1 the back button closes the screen.
     */
    private int lista = 0;
    LinearLayoutManager linearLayoutManager;
    /**
     * The live listeners of each level, kept so they are removed before being added again and when
     * the screen closes.
     */
    private DatabaseReference referenciaBarbeiros;
    private ValueEventListener ouvinteBarbeiros;
    private Query referenciaPedidos;
    private ValueEventListener ouvintePedidos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_pedidos);

        recycler = (RecyclerView)findViewById(R.id.rcvTelaListaPedidos);
        toolbar=(Toolbar)findViewById(R.id.toolbarTelaListaPedidos);
        setSupportActionBar(toolbar);
        setTitle("Lista De Pedidos");


        imgList = new ArrayList<Barbeiros>();
        imgList2 = new ArrayList<Pedidos>();

        chamaLista();

    }



    private void chamaLista(){

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        DatabaseReference firebase = FirebaseDatabase.getInstance().getReference("Barbeiros");
        firebase.orderByChild("status").equalTo("Espera");
        // The previous call's listener is removed first, so only one listens to Barbeiros.
        if (ouvinteBarbeiros != null) {
            referenciaBarbeiros.removeEventListener(ouvinteBarbeiros);
        }
        // The reference is stored next to its listener so both removals below and in onDestroy act
        // on the same pair.
        referenciaBarbeiros = firebase;
        ouvinteBarbeiros = firebase.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        imgList.clear();
                        // Marks the barber level, so the next tap selects a barber instead of
                        // opening an order.
                        lista = 1;

                        for (DataSnapshot dados: dataSnapshot.getChildren()){
                            Barbeiros barbeiro = dados.getValue(Barbeiros.class);
                            imgList.add(barbeiro);
                        }

                        if (TelaListaPedidos.this != null){
                            // A fresh adapter is built on each update; chamaClick must come after
                            // it, since it registers on the adapter field.
                            adapter = new ListaBarbeiroAdapter(imgList, TelaListaPedidos.this);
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

    private void chamaPedidos(){

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        // idBarbeiro must already be set from a barber click; the previous barber's order listener
        // is removed first, so only the barber shown is listened to.
        removeOuvintePedidos();
        // Path PedidosRealizadosBarbeiro/<idBarbeiro>, keeping only children whose "status" equals
        // "Espera".
        referenciaPedidos = FirebaseDatabase.getInstance().getReference("PedidosRealizadosBarbeiro")
                .child(idBarbeiro)
                .orderByChild("status")
                .equalTo("Espera");
        ouvintePedidos = referenciaPedidos.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        imgList2.clear();
                        // Any later change to this barber's orders, while they are shown, rebuilds
                        // the orders level and keeps lista at 2.
                        lista = 2;
                        for (DataSnapshot dados: dataSnapshot.getChildren()){
                            Pedidos pedido = dados.getValue(Pedidos.class);
                            imgList2.add(pedido);
                        }

                        if (TelaListaPedidos.this != null){
                            // chamaClick2 registers on adapterPedido, so it runs only after the
                            // new adapter is assigned.
                            adapterPedido = new ListaPedidosAdapter(imgList2, TelaListaPedidos.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            chamaClick2();
                            recycler.setAdapter(adapterPedido);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    @Override
    public void onClickListener(View view, int position) {

        if (lista == 1) {

            // For example, tapping row 0 at level 1 takes imgList.get(0).getId() as idBarbeiro;
            // the view switches only when the first orders callback arrives and sets lista to 2.
            idBarbeiro =imgList.get(position).getId();

            chamaPedidos();

        }else if (lista == 2){

            // Extras read by TelaDetalhesPedidos; position indexes imgList2 because lista is 2
            // only after that list was filled.
            Intent intent = new Intent(TelaListaPedidos.this, TelaDetalhesPedidos.class);
            intent.putExtra("numero", imgList2.get(position).getNumeroPedido());
            intent.putExtra("id", imgList2.get(position).getId());
            intent.putExtra("idHorario", imgList2.get(position).getIdHorario());
            intent.putExtra("idCliente", imgList2.get(position).getIdUsuario());
            startActivity(intent);

        }

    }

    private void chamaClick(){
        adapter.setRecycleViewOnClickListenerHack2(this);
    }

    private void chamaClick2(){
        adapterPedido.setRecycleViewOnClickListenerHack2(this);
    }

    @Override
    public void onBackPressed() {

        if (lista == 2){
            // Leaving the orders level stops listening to that barber's orders.
            removeOuvintePedidos();
            // chamaLista replaces the barber listener, and its first callback sets lista back to 1
            // and shows the barbers again.
            chamaLista();
        }else {
            finish();
        }

    }

    /**
     * Nulls the listener after removing it, so repeated calls do nothing and chamaPedidos and
     * onDestroy can call it unconditionally.
     */
    private void removeOuvintePedidos(){
        if (ouvintePedidos != null) {
            referenciaPedidos.removeEventListener(ouvintePedidos);
            ouvintePedidos = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // referenciaBarbeiros and ouvinteBarbeiros are set by chamaLista during onCreate, so both
        // are present here.
        referenciaBarbeiros.removeEventListener(ouvinteBarbeiros);
        removeOuvintePedidos();
    }
}
