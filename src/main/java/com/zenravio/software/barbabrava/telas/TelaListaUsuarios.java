/*
 * Shows every record under the "Usuarios" node of the Firebase Realtime Database as a vertical
 * list and opens TelaDetalheUsuario for the tapped row. onCreate binds the views and calls
 * chamaLista, which attaches a listener that stays live while the screen is open. On each snapshot
 * the listener refills imgList, builds a new adapter over it and registers this activity as the
 * adapter's click handler. onClickListener reads imgList by the adapter position, so the list and
 * the adapter must share the same list.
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
import com.zenravio.software.barbabrava.adapter.ListaUsuariosAdapter;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaListaUsuarios extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    private ListaUsuariosAdapter adapter;
    RecyclerView recycler;
    /**
     * Owned by this activity and handed to each new adapter, so a row position indexes the same
     * list here.
     */
    private List<Usuarios> imgList;
    private Toolbar toolbar;
    LinearLayoutManager linearLayoutManager;
    private DatabaseReference referencia;
    private ValueEventListener ouvinte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_usuarios);
        recycler = findViewById(R.id.rcvTelaListaUsuarios);
        toolbar = findViewById(R.id.toolbarTelaListaUsuarios);
        setSupportActionBar(toolbar);
        setTitle("Lista De Usuarios");

        // Created before chamaLista, because the listener's callback clears and refills this list.
        imgList = new ArrayList<>();
        chamaLista();
    }

    private void chamaLista() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // A persistent listener, so the list is rebuilt on every change to "Usuarios" while the
        // screen is open; onDestroy removes the listener.
        referencia = FirebaseDatabase.getInstance().getReference("Usuarios");
        ouvinte = referencia.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole node, so clearing first means a change replaces
                // the rows rather than adding to them.
                imgList.clear();
                for (DataSnapshot post: dataSnapshot.getChildren()) {
                    // The Firebase client maps each child's fields onto a Usuarios object by
                    // property name.
                    Usuarios contato = post.getValue(Usuarios.class);
                    imgList.add(contato);
                }
                if (TelaListaUsuarios.this != null) {
                    adapter = new ListaUsuariosAdapter(imgList, TelaListaUsuarios.this);
                    recycler.setLayoutManager(linearLayoutManager);
                    // Must run after the adapter is assigned, because chamaClick registers the
                    // click handler on the current adapter.
                    chamaClick();
                    recycler.setAdapter(adapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // referencia and ouvinte are set in onCreate through chamaLista, so both are non-null by
        // the time the screen is destroyed.
        referencia.removeEventListener(ouvinte);
    }


    @Override
    public void onClickListener(View view, int position) {
        Intent ir = new Intent(this, TelaDetalheUsuario.class);
        // Sends the id of the user at the tapped position under the key "id".
        ir.putExtra("id", imgList.get(position).getId());
        startActivity(ir);
    }

    private void chamaClick() {
        adapter.setRecycleViewOnClickListenerHack2(this);
    }
}
