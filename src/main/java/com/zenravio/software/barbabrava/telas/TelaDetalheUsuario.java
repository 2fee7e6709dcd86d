/*
 * Shows the completed orders of one user, whose id arrives as the "id" extra, together with their
 * total value and count. onCreate binds the views and calls chamaPedido. chamaPedido reads that
 * user's orders once, recomputes valorTotal, totalServico and imgList in the callback and attaches
 * a new adapter. onClickListener opens the details of the tapped row from the same list.
 */
package com.zenravio.software.barbabrava.telas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.RelatorioServicosAdapter;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.List;

public class TelaDetalheUsuario extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    /**
     * Key of the user's node under PedidosRealizados, taken from the launching intent.
     */
    private String idUduario;
    private TextView txtSaldo, txtServico;
    private double valorTotal = 0;
    private int totalServico = 0;

    private RecyclerView recycler;
    private RelatorioServicosAdapter adapter;
    private List<Pedidos> imgList;

    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhe_usuario);

        txtSaldo = findViewById(R.id.txtTelaDetalhesUsuarioSaldo);
        txtServico = findViewById(R.id.txtTelaDetalhesUsuarioQnt);
        recycler = findViewById(R.id.rcvTelaDetalhesUsuario);
        imgList = new ArrayList<>();

        // The extra must be a String; any other Serializable type fails this cast.
        idUduario = (String) getIntent().getSerializableExtra("id");

        chamaPedido();
    }

    /**
     * Runs a single-value query, so later changes in the database do not refresh the screen.
     */
    private void chamaPedido() {

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // The server filters on status "Realizado"; the same test is repeated below for each
        // mapped order.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("PedidosRealizados")
                .child(idUduario)
                .orderByChild("status")
                .equalTo("Realizado")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The reset happens inside the callback, so the sums describe exactly this
                        // one result and nothing from an earlier read.
                        imgList.clear();
                        valorTotal = 0;
                        totalServico = 0;

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            Pedidos pedidos = snapshot.getValue(Pedidos.class);

                            // The repeated check also drops any mapped order whose status field is
                            // missing.
                            if (pedidos.getStatus() != null) {

                                if (pedidos.getStatus().equals("Realizado")) {
                                    valorTotal += pedidos.getValor();

                                    totalServico++;

                                    imgList.add(pedidos);


                                }

                            }

                        }

                        // Two decimal places, so 40.0 shows as "R$ 40.00" and 12.75 as "R$ 12.75".
                        txtSaldo.setText(String.format("R$ %.2f", valorTotal));
                        txtServico.setText(String.valueOf(totalServico));

                        if (TelaDetalheUsuario.this != null) {

                            adapter = new RelatorioServicosAdapter(imgList, TelaDetalheUsuario.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            // Registers the listener on the adapter just created, before attaching
                            // it to the list.
                            chamaClick();
                            recycler.setAdapter(adapter);


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The row position indexes imgList directly; the extras match those the revenue screen sends,
     * including "Admin" as "quem".
     */
    @Override
    public void onClickListener(View view, int position) {

        Intent intent = new Intent(TelaDetalheUsuario.this, TelaDetalhesPedidosUsuarios.class);
        intent.putExtra("numero", imgList.get(position).getNumeroPedido());
        intent.putExtra("id", imgList.get(position).getId());
        intent.putExtra("idHorario", imgList.get(position).getIdHorario());
        intent.putExtra("quem", "Admin");
        intent.putExtra("idUsuario", imgList.get(position).getIdUsuario());
        startActivity(intent);

    }

    private void chamaClick() {

        adapter.setRecycleViewOnClickListenerHack2(this);

    }
}
