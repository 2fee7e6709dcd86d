/*
 * Barber's account menu. onCreateView binds the views and reads the logged-in id from
 * INFORMACOES_LOGIN_AUTOMATICO. It then starts a one-time read of Barbeiros/<id> for the name and
 * photo, and wires five menu items that each open an activity with that id as the "id" extra. Sair
 * clears the saved login, stops ExampleService and swaps LoginFragment into frameHome. The id must
 * be read before chamaBarbeiro runs, because the query path is built from it.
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.dao.ExampleService;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.telas.TelaCadastrarData;
import com.zenravio.software.barbabrava.telas.TelaDetalhesFaturamentoDatasBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPerfilBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPostarFaceHair;

public class ContaBarbeiroFragment extends Fragment {

    private TextView txtNome, txtDatas, txtAgendamentos, txtPostar, txtFaturamento, txtPerfil, txtSair;
    private ImageView imageView;
    /**
     * Set once in onCreateView; each click listener reads the field when tapped, not when
     * registered.
     */
    private String idBarbeiro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conta_barbeiro, container, false);

        txtNome = view.findViewById(R.id.txtFragmentoContaBarbeiroNome);
        txtDatas = view.findViewById(R.id.txtFragmentoContaBarbeiroDatas);
        txtAgendamentos = view.findViewById(R.id.txtFragmentoContaBarbeiroAgendamentos);
        txtPostar = view.findViewById(R.id.txtFragmentoContaBarbeiroPostar);
        txtFaturamento = view.findViewById(R.id.txtFragmentoContaBarbeiroFaturamento);
        txtPerfil = view.findViewById(R.id.txtFragmentoContaBarbeiroPerfil);
        txtSair = view.findViewById(R.id.txtFragmentoContaBarbeiroSair);
        imageView = view.findViewById(R.id.imvFragmentoContaBarbeiroPerfil);

        // The same preferences file ExampleService reads; if the key is missing, this gives null.
        SharedPreferences preferences = getActivity().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
        idBarbeiro = preferences.getString("id", null);

        chamaBarbeiro();

        //Ouvir: cada item abre a sua tela com o id do barbeiro
        abrir(txtDatas, TelaCadastrarData.class);
        // abrir only stores the Class; nothing starts until the item is tapped.
        abrir(txtAgendamentos, TelaListaAgendamentoBarbeiro.class);
        abrir(txtPostar, TelaPostarFaceHair.class);
        abrir(txtFaturamento, TelaDetalhesFaturamentoDatasBarbeiro.class);
        abrir(txtPerfil, TelaPerfilBarbeiro.class);

        //Botão de sair
        txtSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Deslogar o barbeiro
                SharedPreferences preferences = getActivity().getSharedPreferences(
                        "INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                // clear() removes every key in the file, not just the id. commit() writes before
                // returning, so any later read of the file already finds no login.
                editor.clear();
                editor.commit();
                //Sem barbeiro logado, os agendamentos não são mais avisados neste aparelho
                getActivity().stopService(new Intent(getActivity(), ExampleService.class));
                Toast.makeText(getContext(), "Você saiu!", Toast.LENGTH_LONG).show();
                //Inicia o fragment
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in frameHome, including this one. The tag
                // "Primeiro" lets the new fragment be found by that name.
                fragmentTransaction.replace(R.id.frameHome, loginFragment, "Primeiro");
                fragmentTransaction.commit();
            }
        });
        //Fim Ouvir

        return view;
    }

    /**
     * Creates one listener per item; the Class is captured as final, so each item keeps its own
     * target screen.
     */
    private void abrir(TextView item, final Class<?> tela) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), tela);
                intent.putExtra("id", idBarbeiro);
                startActivity(intent);
            }
        });
    }

    /**
     * A single-value read: it runs once and does not follow later changes to the barber's name or
     * photo.
     */
    private void chamaBarbeiro() {
        //Nome e foto do barbeiro
        FirebaseDatabase.getInstance().getReference("Barbeiros").child(idBarbeiro)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Barbeiros barbeiro = dataSnapshot.getValue(Barbeiros.class);
                        // The callback can arrive after the fragment has left its activity;
                        // getActivity() is then null, and the views are left alone.
                        if (getActivity() != null) {
                            txtNome.setText(barbeiro.getNome());
                            // error(...) shows imagenperfil when the photo cannot be loaded.
                            Glide.with(getContext())
                                    .load(barbeiro.getFoto())
                                    .error(R.drawable.imagenperfil)
                                    .into(imageView);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
