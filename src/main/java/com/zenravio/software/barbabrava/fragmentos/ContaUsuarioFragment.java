/*
 * Customer account screen that also grants promotions. The reads run as a chain. chamaUsuario
 * loads the user and stores aniversario. chamaPedidos then totals the eligible orders into the
 * static IDUsuario.qntCorte and IDUsuario.valorTotal and collects their keys. chamaPromocoes then
 * checks every Promocao against those totals and the current month. A count or value rule that is
 * met writes a cupom and marks the collected orders as used. A birthday rule goes through
 * chamaAniversario, which skips the write when a cupom already exists under its key. Each step
 * starts inside the previous step's callback because it needs that result.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.entidades.PromocaoEfetuada;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoUsuario;
import com.zenravio.software.barbabrava.universais.IDUsuario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContaUsuarioFragment extends Fragment {

    private TextView txtNome, txtCortes, txtValor, txtAgendamentos, txtSair;
    private ImageView imageView;
    /**
     * Filled in chamaUsuario's callback and read later by chamaPromocoes and chamaAniversario,
     * which only run after it.
     */
    private String idUsuario, aniversario;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conta_usuario, container, false);

        txtNome = view.findViewById(R.id.txtFragmentoContaUsuarioNome);
        txtCortes = view.findViewById(R.id.txtFragmentoContaUsuarioCortes);
        txtValor = view.findViewById(R.id.txtFragmentoContaUsuarioValor);
        txtAgendamentos = view.findViewById(R.id.txtFragmentoContaUsuarioAgendamentos);
        txtSair = view.findViewById(R.id.txtFragmentoContaUsuarioSair);
        imageView = view.findViewById(R.id.imvFragmentoContaUsuarioPerfil);

        SharedPreferences preferences = getActivity().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
        // null when nobody is logged in; every Firebase path here is built from this id.
        idUsuario = preferences.getString("id", null);

        //Nome e foto, depois os pedidos e as promoções
        chamaUsuario();

        //Ouvir
        //Abrir a lista de agendamentos do usuario
        txtAgendamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras.
                Intent intent = new Intent(getContext(), TelaListaAgendamentoUsuario.class);
                startActivity(intent);
            }
        });

        //Botão de sair
        txtSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Deslogar o usuario
                SharedPreferences preferences = getActivity().getSharedPreferences(
                        "INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                // Every key in the file is removed, and commit() finishes writing before it
                // returns.
                editor.clear();
                editor.commit();
                Toast.makeText(getContext(), "Você saiu!", Toast.LENGTH_LONG).show();
                //Inicia o fragment
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameHome, loginFragment, "Primeiro");
                fragmentTransaction.commit();
            }
        });
        //Fim Ouvir

        return view;
    }

    private void chamaUsuario() {
        FirebaseDatabase.getInstance().getReference("Usuarios").child(idUsuario)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Usuarios usuario = dataSnapshot.getValue(Usuarios.class);
                        // Stored before chamaPedidos starts, so the birthday check further down
                        // the chain sees it.
                        aniversario = usuario.getAniversario();
                        if (getActivity() != null) {
                            txtNome.setText(usuario.getNome());
                            Glide.with(getContext())
                                    .load(usuario.getImagen())
                                    .error(R.drawable.imagenperfil)
                                    .into(imageView);
                        }
                        // Called even when the activity is gone, so the promotion checks still
                        // run.
                        chamaPedidos();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Soma os pedidos realizados que ainda não contaram para uma promoção.
     */
    private void chamaPedidos() {
        // The status "Realizado" filter runs in the query; statusPromocao is checked afterwards in
        // the loop.
        FirebaseDatabase.getInstance().getReference("PedidosRealizados").child(idUsuario)
                .orderByChild("status").equalTo("Realizado")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<String> pedidos = new ArrayList<>();
                        // Reset first, so a second load does not add onto totals left from an
                        // earlier one.
                        IDUsuario.valorTotal = 0;
                        IDUsuario.qntCorte = 0;
                        for (DataSnapshot dados : dataSnapshot.getChildren()) {
                            Pedidos pedido = dados.getValue(Pedidos.class);
                            // Only the exact text "falso" counts; an order with no statusPromocao
                            // is skipped.
                            if ("falso".equals(pedido.getStatusPromocao())) {
                                IDUsuario.valorTotal += pedido.getValor();
                                IDUsuario.qntCorte++;
                                // Keys are kept instead of objects so the matching records can be
                                // updated by path later.
                                pedidos.add(dados.getKey());
                            }
                        }
                        mostraTotal();
                        chamaPromocoes(pedidos);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Gera um cupom (PromocaoEfetuada) para cada promoção alcançada.
     */
    private void chamaPromocoes(final List<String> pedidos) {
        FirebaseDatabase.getInstance().getReference("Promocao")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                        // The current year and month as six digits, the form aniversario is
                        // compared against.
                        String mesAtual = new SimpleDateFormat("yyyyMM").format(new Date());
                        String premios = "";
                        boolean usouPedidos = false;

                        for (DataSnapshot dados : dataSnapshot.getChildren()) {
                            Promocao promocao = dados.getValue(Promocao.class);
                            // The > 0 guards keep a zero threshold from matching every user.
                            // Example: with 6 eligible orders worth 180.0 in total, a Quantidade
                            // rule with qnt 5 and a Valor rule with valor 100 both match, giving
                            // two cupons from the same orders.
                            if ((promocao.getTipo().equals("Quantidade") && promocao.getQnt() > 0 && IDUsuario.qntCorte >= promocao.getQnt())
                                    || (promocao.getTipo().equals("Valor") && promocao.getValor() > 0 && IDUsuario.valorTotal >= promocao.getValor())) {
                                // push().getKey() makes a new unique key on the client without
                                // writing anything; it becomes the cupom's node key.
                                salvaCupom(firebase.push().getKey(), promocao, "espera");
                                // Prizes are joined with ", ", so two matches with prizes A and B
                                // read "A, B".
                                premios += (premios.isEmpty() ? "" : ", ") + promocao.getPremio();
                                usouPedidos = true;
                            } else if (promocao.getTipo().equals("Aniversário") && mesAtual.equals(aniversario)) {
                                chamaAniversario(promocao);
                            }
                        }

                        //Os pedidos usados contam uma vez só
                        if (usouPedidos) {
                            // Every collected order is marked, including those beyond the
                            // threshold: with qnt 5 and 6 orders, all 6 stop counting.
                            for (String pedido : pedidos) {
                                firebase.child("PedidosRealizados").child(idUsuario).child(pedido)
                                        .child("statusPromocao").setValue("verdadeiro");
                            }
                            // The local totals are set to zero to match the marked orders, so the
                            // screen shows 0 right away.
                            IDUsuario.valorTotal = 0;
                            IDUsuario.qntCorte = 0;
                            mostraTotal();
                        }

                        // Shown only while the fragment is attached.
                        if (!premios.isEmpty() && getActivity() != null) {
                            Toast.makeText(getContext(), "Parabéns! Você ganhou: " + premios, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Cupom de aniversario: a chave é o id do usuario mais o aniversario, assim é feito uma vez só.
     */
    private void chamaAniversario(final Promocao promocao) {
        // The same user and aniversario always give the same key, so the exists() check below
        // finds a cupom already written and does not create another.
        final String chave = idUsuario + aniversario;
        FirebaseDatabase.getInstance().getReference("PromocaoEfetuada").child(chave)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Writes only when no cupom is stored under that key.
                        if (!dataSnapshot.exists()) {
                            salvaCupom(chave, promocao, "Aniversario");
                            if (getActivity() != null) {
                                Toast.makeText(getContext(), "Feliz aniversário! Você ganhou: " + promocao.getPremio(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Writes the cupom under PromocaoEfetuada/<chave>; setValue replaces anything already at that
     * key.
     */
    private void salvaCupom(String chave, Promocao promocao, String status) {
        PromocaoEfetuada efetuada = new PromocaoEfetuada();
        efetuada.setId(chave);
        efetuada.setIdUsuario(idUsuario);
        efetuada.setNomePromocao(promocao.getNome());
        efetuada.setDescricaoPremio(promocao.getPremio());
        efetuada.setStatus(status);
        ConfiguracaoFirebase.getFirebase().child("PromocaoEfetuada").child(chave).setValue(efetuada);
    }

    private void mostraTotal() {
        txtCortes.setText("Cortes: " + IDUsuario.qntCorte);
        // String.format uses the device's default locale, so the decimal separator follows it:
        // 180.5 shows as "R$ 180,50" under a Portuguese locale.
        txtValor.setText(String.format("Total gasto: R$ %.2f", IDUsuario.valorTotal));
    }
}
