/*
 * Shows the comments of one publication and posts new ones. onCreate reads the logged-in id from
 * SharedPreferences and the publication id from the intent. It then runs two one-shot lookups, in
 * Usuarios and Barbeiros by the "id" field, to fill nome and imagen, and a live listener on
 * Comentarios/<publication> that rebuilds the list. Sending stores a Comentarios object with the
 * typed text, nome and imagen under a fresh push key. The lookups finish asynchronously, so a
 * comment sent before either one returns carries null name and image.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ComentariosAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Comentarios;
import com.zenravio.software.barbabrava.entidades.Usuarios;

import java.util.ArrayList;
import java.util.List;

/**
 * Comentarios de uma publicação (extra "numero" = id da publicação): lista ao vivo e envio de
 * um novo comentario com o nome e a foto de quem esta logado.
 */
public class TelaComentarios extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recycler;
    private EditText txtComentario;
    private Button btnEnviar;
    private ComentariosAdapter adapter;
    /**
     * Holds the comments currently shown; chamaComentarios clears and refills it on each change.
     */
    private List<Comentarios> imgList;
    /**
     * nome and imagen are set by whichever lookup finds the id and stay null if neither does.
     */
    private String idPublicacao, idUduario, nome, imagen;
    /**
     * Created once in chamaComentarios and reused every time the adapter is replaced.
     */
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_comentarios);

        toolbar = findViewById(R.id.toolbarTelaComentarios);
        recycler = findViewById(R.id.rcvTelaComentarios);
        txtComentario = findViewById(R.id.txtTelaComentariosComentario);
        btnEnviar = findViewById(R.id.btnTelaComentariosEnviar);
        setSupportActionBar(toolbar);
        setTitle("Comentários");

        SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", MODE_PRIVATE);
        // HomeFragment opens this screen only when its own stored id is non-null.
        idUduario = preferences.getString("id", null);
        //RECEBE O ID DA PUBLICAÇÃO
        idPublicacao = (String) getIntent().getSerializableExtra("numero");
        // Must exist before chamaComentarios registers the listener that fills it.
        imgList = new ArrayList<>();

        //Usuarios e admins ficam em Usuarios, barbeiros em Barbeiros
        chamaUsuario();
        // Both lookups always run; if the id matched in both nodes, the callback that returns last
        // would decide nome and imagen.
        chamaBarbeiro();
        chamaComentarios();

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarComentario();
            }
        });
    }

    private void chamaUsuario() {
        // Matches records whose "id" field equals the logged-in id, not their keys; if several
        // match, the last one in the loop wins.
        FirebaseDatabase.getInstance().getReference("Usuarios").orderByChild("id").equalTo(idUduario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                    Usuarios usuario = dados.getValue(Usuarios.class);
                    nome = usuario.getNome();
                    imagen = usuario.getImagen();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void chamaBarbeiro() {
        FirebaseDatabase.getInstance().getReference("Barbeiros").orderByChild("id").equalTo(idUduario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                    Barbeiros barbeiro = dados.getValue(Barbeiros.class);
                    nome = barbeiro.getNome();
                    imagen = barbeiro.getFoto();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void chamaComentarios() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Each publication has its own child under Comentarios, so only this publication's
        // comments are read and redrawn.
        FirebaseDatabase.getInstance().getReference("Comentarios").child(idPublicacao).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                imgList.clear();
                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                    Comentarios comentario = dados.getValue(Comentarios.class);
                    imgList.add(comentario);
                }
                adapter = new ComentariosAdapter(imgList, TelaComentarios.this);
                recycler.setLayoutManager(linearLayoutManager);
                recycler.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void enviarComentario() {
        // The trim applies only to this check; the text is stored below exactly as typed, spaces
        // included.
        if (txtComentario.getText().toString().trim().isEmpty()) {
            Toast.makeText(TelaComentarios.this, "Escreva um comentário!", Toast.LENGTH_LONG).show();
        } else {
            Comentarios comentario = new Comentarios();
            comentario.setComentario(txtComentario.getText().toString());
            comentario.setNome(nome);
            comentario.setImagen(imagen);

            //Comentarios/<id da publicação>/<chave nova>
            DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
            // push() on the root reference is used only to generate a new unique key, and no data
            // is written there. The comment is then written at Comentarios/<publication id>/<that
            // key>.
            firebase.child("Comentarios").child(idPublicacao).child(firebase.push().getKey()).setValue(comentario);
            // setValue finishes asynchronously; the field is cleared at once, and the value
            // listener redraws the list when the write reaches the database.
            txtComentario.setText("");
        }
    }
}
