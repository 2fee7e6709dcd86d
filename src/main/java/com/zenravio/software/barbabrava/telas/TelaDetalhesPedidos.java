/*
 * Shows one order's details and lets the user finish or delete it in Firebase. onCreate reads
 * numero, id, idHorario and idCliente from the Intent. chamaUsuario then listens on
 * PedidosRealizados for the matching order, fills the text views, records idBarbeiro and calls
 * chamaLista to list its services from PedidosAgendados. Finishing writes status, statusPromocao
 * and dataDia to the order under PedidosRealizados and PedidosRealizadosBarbeiro. Deleting removes
 * both copies, frees the time slot and, through excluiLista, the scheduled services. Both actions
 * read idBarbeiro, which is set only after the order listener has fired.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.zenravio.software.barbabrava.adapter.HorarioAdapter;
import com.zenravio.software.barbabrava.adapter.ListaServicosAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHackServico;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TelaDetalhesPedidos extends AppCompatActivity implements RecycleViewOnClickListenerHackServico{

    private TextView txtBarbeiro;
    private TextView txtCliente;
    private TextView txtDia;
    private TextView txtHorario;
    private TextView txtValor;
    private Toolbar toolbar;
    private Button btnFinalizar;
    private Button btnExcluir;
    private Button btnEditar;
    /**
     * Order number from the Intent's "numero" extra. It is matched against numeroPedido in
     * PedidosRealizados and against pedido in PedidosAgendados.
     */
    private String numeroPedido;
    /**
     * Today as yyyyMMdd, filled by chamaDataDia when the finish dialog opens.
     */
    private String dataDia;
    /**
     * idPedido is the order's key under both order nodes, and idHorario is the slot key under
     * AgendamentosHorarios. idBarbeiro comes from the loaded order, not from the Intent.
     */
    private String idCliente , idPedido , idBarbeiro , idHorario;
    private List<Servicos> imgList;
    private RecyclerView recycler;
    private ListaServicosAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    GridLayoutManager linearLayoutManager2;
    private AlertDialog alerta;
    private ConstraintLayout constraint;
    private ProgressBar progressBar;
    private Dialog dialog;
    private Query referenciaPedido;
    private ChildEventListener ouvintePedido;

    //Recycle View Horarios
    private RecyclerView recycler2;
    private List<AgendamentoHorario> imgList2;
    private HorarioAdapter horarioAdapter;
    private Spinner barbeiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhes_pedidos);

        txtBarbeiro = (TextView) findViewById(R.id.txtTelaDetalhePedidoBarbeiro);
        txtCliente = (TextView) findViewById(R.id.txtTelaDetalhePedidoCliente);
        txtDia = (TextView) findViewById(R.id.txtTelaDetalhePedidoDia);
        txtHorario = (TextView) findViewById(R.id.txtTelaDetalhePedidoHorario);
        txtValor = (TextView) findViewById(R.id.txtTelaDetalhePedidoValor);
        recycler = (RecyclerView) findViewById(R.id.rcvTelaDetalhePedidoLista);
        toolbar = (Toolbar) findViewById(R.id.toolbarTelaDetalhePedido);
        btnFinalizar = (Button) findViewById(R.id.btnTelaDetalhesPedidosFinalizar);
        btnExcluir = (Button) findViewById(R.id.btnTelaDetalhesPedidosExcluir);
        btnEditar = (Button) findViewById(R.id.btnTelaDetalhesPedidosEditar);
        progressBar = (ProgressBar) findViewById(R.id.progressBarTelaDetalhePedidos);
        constraint = (ConstraintLayout) findViewById(R.id.constraintTelaDetalhePedido);

        setSupportActionBar(toolbar);
        setTitle("Detalhes Do Agendamento");

        imgList = new ArrayList<>();
        imgList2 = new ArrayList<>();

        //Pega valor do Intent
        Intent intent = getIntent();
        // Each extra is cast to String, so it must have been put as a String or the cast throws. A
        // missing extra leaves the field null.
        numeroPedido = (String) intent.getSerializableExtra("numero");
        idPedido = (String) intent.getSerializableExtra("id");
        idHorario = (String) intent.getSerializableExtra("idHorario");
        idCliente = (String) intent.getSerializableExtra("idCliente");

        // Must run after the Intent reads, because the query path uses idCliente and numeroPedido.
        chamaUsuario();

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                caixaFinaliza();

            }
        });

        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                caixaExclui();

            }
        });

        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Attaches a live query under PedidosRealizados/idCliente, filtered to numeroPedido equal to
     * the order number. Only additions are handled, so later changes or removal of the matching
     * order leave the screen as it was.
     */
    private void chamaUsuario() {

        referenciaPedido = FirebaseDatabase.getInstance().getReference("PedidosRealizados")
                .child(idCliente)
                .orderByChild("numeroPedido")
                .equalTo(numeroPedido);
        // Kept in fields so onDestroy removes the listener.
        ouvintePedido = referenciaPedido.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // A child listener stays attached while the screen lives. Every matching
                        // child that is added refreshes the fields and reloads the list.
                        Pedidos pedido = dataSnapshot.getValue(Pedidos.class);

                        txtCliente.setText(pedido.getNome());
                        txtBarbeiro.setText(pedido.getNomeBarbeiro());
                        txtDia.setText(pedido.getData());
                        txtHorario.setText(pedido.getHorario());
                        txtValor.setText(String.valueOf(pedido.getValor()));
                        // Read by the finish and delete actions and by the slot path; it stays
                        // null until this line runs.
                        idBarbeiro = pedido.getIdBarbeiro();

                        // Runs after the fields are filled, so the service list belongs to the
                        // order just shown.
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
                        Toast.makeText(TelaDetalhesPedidos.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Reads once the services in PedidosAgendados/idCliente whose pedido equals the order number
     * and shows them in the recycler. On success and on error alike, it hides the progress bar and
     * shows the content layout.
     */
    private void chamaLista(){
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        FirebaseDatabase.getInstance().getReference("PedidosAgendados")
                .child(idCliente)
                .orderByChild("pedido")
                .equalTo(numeroPedido)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Cleared first, since onChildAdded can call chamaLista more than once.
                        imgList.clear();

                        progressBar.setVisibility(View.GONE);
                        constraint.setVisibility(View.VISIBLE);

                        for (DataSnapshot filho : dataSnapshot.getChildren()){

                            Servicos servico = filho.getValue(Servicos.class);
                            imgList.add(servico);

                        }

                        if(TelaDetalhesPedidos.this != null) {
                            adapter = new ListaServicosAdapter(imgList, TelaDetalhesPedidos.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            // The click handler is set on the adapter before the adapter is
                            // attached, and it points at this activity's onClickListener.
                            chamaClick();
                            recycler.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TelaDetalhesPedidos.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        constraint.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void caixaFinaliza(){

        // The date is taken when the dialog opens, so dataDia is the day Finalizar was tapped, not
        // the day of the confirmation.
        chamaDataDia();

        AlertDialog.Builder builder = new AlertDialog.Builder(TelaDetalhesPedidos.this);
        builder.setTitle("Finalizar Serviço!!!");
        builder.setCancelable(false);
        builder.setMessage("Tem certeza que quer Finalizar???");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Five separate setValue calls, one per field, each issued on its own. finish()
                // runs right after they are issued and does not wait for any of them to complete.
                DatabaseReference firebaseRef = ConfiguracaoFirebase.getFirebase();
                firebaseRef.child("PedidosRealizados").child(idCliente)
                        .child(idPedido).child("status").setValue("Realizado");

                firebaseRef.child("PedidosRealizados").child(idCliente)
                        .child(idPedido).child("statusPromocao").setValue("falso");

                // The PedidosRealizadosBarbeiro copy gets status and dataDia; statusPromocao is
                // written only under PedidosRealizados.
                firebaseRef.child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                        .child(idPedido).child("status").setValue("Realizado");

                // The earnings screen filters PedidosRealizadosBarbeiro on dataDia with startAt
                // and endAt and counts only status "Realizado", so both writes are needed for the
                // order to appear there.
                firebaseRef.child("PedidosRealizados").child(idCliente)
                        .child(idPedido).child("dataDia").setValue(dataDia);

                firebaseRef.child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                        .child(idPedido).child("dataDia").setValue(dataDia);

                Toast.makeText(TelaDetalhesPedidos.this , "Pedido Finalizado com Sucesso!!!" , Toast.LENGTH_LONG).show();
                finish();

            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alerta = builder.create();
        alerta.show();

    }

    private void caixaExclui(){
        AlertDialog.Builder builder = new AlertDialog.Builder(TelaDetalhesPedidos.this);
        builder.setTitle("Excluir Pedido!!!");
        builder.setCancelable(false);
        builder.setMessage("Tem certeza que quer Excluir???");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DatabaseReference firebaseRef = ConfiguracaoFirebase.getFirebase();

                // Deletes the order under both nodes, then marks its slot "Disponivel" under
                // AgendamentosHorarios/idBarbeiro/idHorario.
                firebaseRef.child("PedidosRealizados").child(idCliente)
                        .child(idPedido).removeValue();

                 firebaseRef.child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                         .child(idPedido).removeValue();

                firebaseRef.child("AgendamentosHorarios").child(idBarbeiro)
                        .child(idHorario).child("status").setValue("Disponivel");

                // The screen stays open at this point; excluiLista closes it once the services
                // have been found and their removals issued.
                excluiLista();

            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alerta = builder.create();
        alerta.show();
    }

    /**
     * Finds this order's services again, by pedido equal to the order number, and removes each one
     * under PedidosAgendados/idCliente. If the read is cancelled, a toast shows the error and the
     * activity stays open.
     */
    private void excluiLista(){
        FirebaseDatabase.getInstance().getReference("PedidosAgendados")
                .child(idCliente)
                .orderByChild("pedido")
                .equalTo(numeroPedido)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot filho : dataSnapshot.getChildren()){

                            Servicos servico = filho.getValue(Servicos.class);
                            // Removes the child whose key equals the id stored inside the Servicos
                            // value, not the snapshot's own key.
                            ConfiguracaoFirebase.getFirebase()
                                    .child("PedidosAgendados")
                                    .child(idCliente)
                                    .child(servico.getId()).removeValue();

                        }

                        Toast.makeText(TelaDetalhesPedidos.this , "Pedido Excluido com Sucesso!!!" , Toast.LENGTH_LONG).show();

                        finish();


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TelaDetalhesPedidos.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Formats the current time as yyyyMMdd in the default time zone, the same fixed-width form the
     * earnings screen compares as text.
     */
    private void chamaDataDia(){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        Date date = new Date();

        dataDia = dateFormat.format(date);

    }

    @Override
    public void onClickListener(View view, int position) {

    }

    private void chamaClick(){
        adapter.setRecycleViewOnClickListenerHack(TelaDetalhesPedidos.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the child listener so its callbacks stop reaching this activity's views after
        // destruction.
        referenciaPedido.removeEventListener(ouvintePedido);
    }

}
