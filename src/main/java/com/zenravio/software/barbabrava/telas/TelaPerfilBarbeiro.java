/*
 * Shows a barber's profile: a header with name, specialty and photo, and a vertical list of that
 * barber's posts. The barber's id comes from the intent extra "id". The logged-in user's id comes
 * from the shared preferences file "INFORMACOES_LOGIN_AUTOMATICO". chamaPublicacoes reads
 * "Publicacoes" once, filtered on idUsuario equal to the barber id. chamaBarbeiro keeps a child
 * listener on "Barbeiros" filtered on id, and each match fills the header. Taps on a post's
 * comment views open TelaComentarios, but only when a login id is stored. onDestroy removes only
 * the barber listener, since the posts query is a single read.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.FaceHairAdapter;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Publicacoes;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaPerfilBarbeiro extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    private FaceHairAdapter adapter;
    RecyclerView recycler;
    private List<Publicacoes> imgList;
    private Toolbar toolbar;
    private TextView txtEspecialidade, txtNome;
    private ImageView imagenPerfil;
    /**
     * idUduario stays null when no login was saved, and that null blocks opening comments.
     */
    private String nomeBarbeiro, idUduario, imagen, idBarbeiro;
    LinearLayoutManager linearLayoutManager;
    private Query consultaBarbeiro;
    private ChildEventListener ouvinteBarbeiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_perfil_barbeiro);

        toolbar = findViewById(R.id.toolbarTelaPerfilBarbeiro);
        imagenPerfil = findViewById(R.id.app_bar_image);
        txtEspecialidade = findViewById(R.id.txtTelaPerfilBarbeiroEspecialidade);
        txtNome = findViewById(R.id.txtTelaPerfilBarbeiroNome);
        setSupportActionBar(toolbar);
        setTitle("");

        SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", MODE_PRIVATE);
        // A missing key yields null, which onClickListener treats as "not registered".
        idUduario = preferences.getString("id", null);

        recycler = findViewById(R.id.rcvTelaPerfilBarbeiro);
        imgList = new ArrayList<>();
        // The barber's id filters both the posts query and the barber lookup.
        idBarbeiro = (String) getIntent().getSerializableExtra("id");

        chamaPublicacoes();
        chamaBarbeiro();
    }

    private void chamaPublicacoes() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Reverse layout together with stack-from-end draws the list from its last element upward,
        // so the last post returned appears at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        // A single-value read, so the list shows the posts as they were on open and no listener
        // has to be removed later.
        FirebaseDatabase.getInstance().getReference("Publicacoes").orderByChild("idUsuario").equalTo(idBarbeiro).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                imgList.clear();
                for (DataSnapshot post: dataSnapshot.getChildren()) {
                    Publicacoes contato = post.getValue(Publicacoes.class);
                    imgList.add(contato);
                }
                if (TelaPerfilBarbeiro.this != null) {
                    adapter = new FaceHairAdapter(imgList, TelaPerfilBarbeiro.this);
                    LinearLayoutManager llm = new LinearLayoutManager(TelaPerfilBarbeiro.this);
                    recycler.setLayoutManager(llm);
                    recycler.setLayoutManager(linearLayoutManager);
                    // Called only once the adapter exists, since chamaClick sets the handler on
                    // it.
                    chamaClick();
                    recycler.setAdapter(adapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(TelaPerfilBarbeiro.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void chamaBarbeiro(){
        // Matches barbers whose "id" child equals the intent's id; each match triggers
        // onChildAdded, so with several matches the header shows the last one.
        consultaBarbeiro = FirebaseDatabase.getInstance().getReference("Barbeiros").orderByChild("id").equalTo(idBarbeiro);
        ouvinteBarbeiro = consultaBarbeiro.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Barbeiros contato = dataSnapshot.getValue(Barbeiros.class);
                // The name and photo URL are also kept in fields.
                nomeBarbeiro = contato.getNome();
                imagen = contato.getFoto();
                txtNome.setText(nomeBarbeiro);
                txtEspecialidade.setText(contato.getEspecialidade());
                // Glide loads the photo URL into the app bar image, tied to this activity's
                // lifecycle.
                Glide.with(TelaPerfilBarbeiro.this).load(imagen).into(imagenPerfil);
            }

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
                Toast.makeText(TelaPerfilBarbeiro.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClickListener(View view, int position) {

        // Only the two comment views react; taps on any other view of a row do nothing on this
        // screen.
        if (view.getId() == R.id.txtLayoutFaceHairVerComentarios || view.getId() == R.id.imvLayoutFaceHairComentarios) {
            if (idUduario != null) {
                Intent intent = new Intent(TelaPerfilBarbeiro.this, TelaComentarios.class);
                // The post id goes to the comments screen under the key "numero".
                intent.putExtra("numero", imgList.get(position).getId());
                startActivity(intent);
            } else {
                Toast.makeText(TelaPerfilBarbeiro.this, "Faça seu Cadastro!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void chamaClick() {
        adapter.setRecycleViewOnClickListenerHack2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // consultaBarbeiro is set in onCreate, so it exists here; removing the listener stops
        // header updates after the screen is gone.
        consultaBarbeiro.removeEventListener(ouvinteBarbeiro);
    }
}
