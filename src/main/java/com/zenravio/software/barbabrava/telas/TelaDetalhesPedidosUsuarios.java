/*
 * Shows one booked order and lets its customer delete it. onCreate reads the order number, order
 * key, time slot key, role and user key from the Intent, then chamaUsuario listens on the user's
 * "PedidosRealizados" entries that match the order number. Each match fills the text views,
 * records the barber key in idBarbeiro and calls chamaLista, which reads the order's services once
 * from "PedidosAgendados" into the list. Deleting goes through caixaFinaliza and then excluiLista,
 * and it relies on idBarbeiro, so an order must have loaded before the delete button is confirmed.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaServicosAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHackServico;

import java.util.ArrayList;
import java.util.List;

public class TelaDetalhesPedidosUsuarios extends AppCompatActivity implements RecycleViewOnClickListenerHackServico {
    /**
     * idBarbeiro starts unset and is filled only in onChildAdded; the confirm handler in
     * caixaFinaliza reads it to find the barber's copy of the order and the time slot.
     */
    private String numeroPedido, idPedido, idHorario, quem,idUduario,idBarbeiro;
    private TextView txtBarbeiro,txtCliente,txtDia,txtHorario,txtValor;
    private Toolbar toolbar;
    private RecyclerView recycler;
    private List<Servicos> imgList;
    private ListaServicosAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private AlertDialog alerta;
    private Button btnFinalizar;
    private ProgressBar progressBar;
    private ConstraintLayout constraint;
    /**
     * The query and its listener are kept in fields so onDestroy can detach the same listener that
     * chamaUsuario attached.
     */
    private Query consulta;
    private ChildEventListener ouvinte;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhes_pedidos_usuarios);
        txtBarbeiro = (TextView)findViewById(R.id.txtTelaDetalhePedidoUsuarioBarbeiro);
        txtCliente = (TextView)findViewById(R.id.txtTelaDetalhePedidoUsuarioCliente);
        txtDia = (TextView)findViewById(R.id.txtTelaDetalhePedidoUsuarioClienteDia);
        txtHorario = (TextView)findViewById(R.id.txtTelaDetalhePedidoUsuarioHorario);
        txtValor = (TextView)findViewById(R.id.txtTelaDetalhePedidoUsuarioValor);
        recycler = (RecyclerView)findViewById(R.id.rcvTelaDetalhePedidoUsuariosLista);
        toolbar = (Toolbar)findViewById(R.id.toolbarTelaDetalhePedidoUsuarios);
        btnFinalizar = (Button)findViewById(R.id.btnTelaDetalhesPedidosUsuariosFinalizar);
        progressBar = (ProgressBar)findViewById(R.id.progressBarTelaDetalhePedidosUsuarios);
        constraint = (ConstraintLayout)findViewById(R.id.constraintTelaDetalhePedidoUsuarios);
        setSupportActionBar(toolbar);
        setTitle("Detalhes Do Agendamento");
        imgList = new ArrayList<>();
        Intent intent = getIntent();
        // Every extra is read as Serializable and cast to String, so each key must have been put
        // as a String by the calling screen.
        numeroPedido = (String)intent.getSerializableExtra("numero");
        idPedido =  (String)intent.getSerializableExtra("id");
        idHorario =  (String)intent.getSerializableExtra("idHorario");
        quem = (String)intent.getSerializableExtra("quem");
        idUduario = (String)intent.getSerializableExtra("idUsuario");
        // The role string must be present, since equals is called on it; only the exact,
        // case-sensitive value "Admin" hides the delete button.
        if (quem.equals("Admin")){
            btnFinalizar.setVisibility(View.GONE);
        }
        chamaUsuario();
        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caixaFinaliza();
            }
        });
    }
    private void chamaUsuario() {
        // Orders live under the user key and are matched by their "numeroPedido" field against the
        // number from the Intent, so only children with that number reach the listener.
        consulta = FirebaseDatabase.getInstance().getReference().child("PedidosRealizados").child(idUduario).orderByChild("numeroPedido").equalTo(numeroPedido);
        // A child listener calls onChildAdded once for each existing match and again for each
        // match added later, until onDestroy removes it.
        ouvinte = consulta.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // Maps the matched child's fields onto a Pedidos object; the rest of the
                        // handler reads from that object.
                        Pedidos detalhes =dataSnapshot.getValue(Pedidos.class);

                        txtCliente.setText(detalhes.getNome());
                        txtBarbeiro.setText(detalhes.getNomeBarbeiro());
                        txtDia.setText(detalhes.getData());
                        txtHorario.setText(detalhes.getHorario());
                        txtValor.setText(String.valueOf(detalhes.getValor()));
                        idBarbeiro = detalhes.getIdBarbeiro();
                        // The service list is fetched only after an order arrives; if several
                        // children share the number, the list is read again for each one.
                        chamaLista();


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
                        // On failure the spinner is hidden but the content layout keeps whatever
                        // visibility the layout file gives it.
                        Toast.makeText(TelaDetalhesPedidosUsuarios.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // consulta is assigned in chamaUsuario, which onCreate always runs, so it is set by the
        // time onDestroy runs.
        consulta.removeEventListener(ouvinte);
    }
    private void chamaLista() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The services are a separate tree, matched by their "pedido" field against the same order
        // number, and read once rather than watched.
        FirebaseDatabase.getInstance().getReference().child("PedidosAgendados").child(idUduario).orderByChild("pedido").equalTo(numeroPedido)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing first keeps repeated calls from chamaUsuario from adding the
                        // same services twice.
                        imgList.clear();
                        progressBar.setVisibility(View.GONE);
                        constraint.setVisibility(View.VISIBLE);
                        for (DataSnapshot dados: dataSnapshot.getChildren()) {
                            Servicos img  = dados.getValue(Servicos.class);
                            imgList.add(img);

                        }
                        if (getApplicationContext() != null) {

                            adapter = new ListaServicosAdapter(imgList, TelaDetalhesPedidosUsuarios.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            // chamaClick calls a setter on the adapter, so it has to come after
                            // the adapter is created on the line above.
                            chamaClick();
                            recycler.setAdapter(adapter);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TelaDetalhesPedidosUsuarios.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        // Unlike the order query, a failed service read also reveals the content
                        // layout, so the order details stay visible.
                        constraint.setVisibility(View.VISIBLE);
                    }
                });
    }
    private void caixaFinaliza() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //define o titulo
        builder.setTitle("Excluir Pedido!!!");
        // The dialog cannot be dismissed with Back or an outside tap; the user must pick "Sim" or
        // "Não".
        builder.setCancelable(false);
        //define a mensagem
        builder.setMessage("Tem certeza que quer Excluir???");
        //define um botão como positivo
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The three writes below are started but not awaited; excluiLista is called right
                // after them.
                DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                // Removes the order from both the customer's tree and the barber's tree, using the
                // order key from the Intent under each owner key.
                firebase.child("PedidosRealizados").child(idUduario)
                        .child(idPedido).removeValue();

                firebase.child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                        .child(idPedido).removeValue();

                // Marks the booked slot under the barber as "Disponivel" again so it can be booked
                // once more.
                firebase.child("AgendamentosHorarios").child(idBarbeiro).child(idHorario).child("status").setValue("Disponivel");
                excluiLista();
            }
        });
        //define um botão como negativo.
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        //cria o AlertDialog
        alerta = builder.create();
        //Exibe
        alerta.show();
    }
    /**
     * Reads the services matching the order number once and removes each one by its own id under
     * the user key, then shows a message and closes the screen.
     */
    private void excluiLista() {
        FirebaseDatabase.getInstance().getReference().child("PedidosAgendados").child(idUduario).orderByChild("pedido").equalTo(numeroPedido)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot dados: dataSnapshot.getChildren()) {
                            Servicos img  = dados.getValue(Servicos.class);
                            DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                            firebase.child("PedidosAgendados").child(idUduario).child(img.getId()).removeValue();
                        }
                        Toast.makeText(TelaDetalhesPedidosUsuarios.this, "Pedido Excluido com Sucesso!!!", Toast.LENGTH_LONG).show();
                        // finish runs once the loop has started every removal, without waiting for
                        // any of them to complete.
                        finish();

                    }

                    // If the read fails, nothing is removed from "PedidosAgendados" and the screen
                    // stays open with no message.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
    /**
     * Taps on a service row are received here and do nothing.
     */
    @Override
    public void onClickListener(View view, int position) {

    }
    private void chamaClick() {
        adapter.setRecycleViewOnClickListenerHack(this);
    }
}
