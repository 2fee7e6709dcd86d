/*
 * Logs a user in by looking up the typed email in the realtime database, first under Usuarios and
 * then under Barbeiros, and checking the typed password against the stored salted hash with
 * Senha.confere. The Barbeiros lookup is a second one-shot query started from inside the first
 * query's callback. A match saves the login, permission and record key in SharedPreferences and
 * sets IDUsuario.id. It then replaces frameHome with the account fragment chosen by the permission
 * value.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.TelaPrincipalButtomNavi;
import com.zenravio.software.barbabrava.dao.ExampleService;
import com.zenravio.software.barbabrava.universais.IDUsuario;
import com.zenravio.software.barbabrava.universais.Senha;

public class LoginFragment extends Fragment {

    private EditText txtEmail, txtSenha;
    private Button btnEntrar;
    private TextView txtCadastrar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        txtEmail = view.findViewById(R.id.txtFragmentoLoginEmail);
        txtSenha = view.findViewById(R.id.txtFragmentoLoginSenha);
        btnEntrar = view.findViewById(R.id.btnFragmentoLoginEntrar);
        txtCadastrar = view.findViewById(R.id.txtFragmentoLoginCadastrar);

        //Ouvir
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither field is trimmed, so text made only of spaces passes this check and is
                // sent to the query as typed.
                if (!txtEmail.getText().toString().isEmpty() && !txtSenha.getText().toString().isEmpty()) {
                    //Procura o email primeiro nos usuarios, depois nos barbeiros
                    entrar("Usuarios");
                } else {
                    Toast.makeText(getContext(), "Preencha todos os campos obrigatorios!!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Abrir o fragment de cadastro
        txtCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CadastrarUsuarioFragment cadastrarUsuarioFragment = new CadastrarUsuarioFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Uses the same container and "Primeiro" tag as logar, so the signup screen takes
                // the login screen's place.
                fragmentTransaction.replace(R.id.frameHome, cadastrarUsuarioFragment, "Primeiro");
                fragmentTransaction.commit();
            }
        });
        //Fim ouvir

        return view;
    }

    /**
     * no is the node to search. Example: an email stored only under Barbeiros runs the "Usuarios"
     * query, gets no match, and calls entrar("Barbeiros"), which finds it; an email in neither
     * node ends with the "not registered" toast.
     */
    private void entrar(final String no) {
        FirebaseDatabase.getInstance().getReference(no)
                .orderByChild("email").equalTo(txtEmail.getText().toString())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // exists() is false when no child has an "email" field equal to the typed
                        // text.
                        if (!dataSnapshot.exists()) {
                            if (no.equals("Usuarios")) {
                                entrar("Barbeiros");
                            } else {
                                Toast.makeText(getContext(), "Email não cadastrado!!!", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        // The query can match more than one record, and each one is checked on its
                        // own, so every matching record leads either to a login or to a
                        // wrong-password toast.
                        for (DataSnapshot dados : dataSnapshot.getChildren()) {
                            // Senha.confere returns false when the stored value is null or has no
                            // ':', so such records are reported as a wrong password.
                            if (Senha.confere(txtSenha.getText().toString(), dados.child("senha").getValue(String.class))) {
                                // The record's key, not any field inside it, becomes the user id
                                // saved below.
                                logar(dados.getKey(), dados.child("permicao").getValue(String.class));
                            } else {
                                Toast.makeText(getContext(), "Senha incorreta!!!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void logar(String id, String permicao) {
        //Salva o login, a permissao e o id para logar automaticamente
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login", txtEmail.getText().toString());
        editor.putString("permicao", permicao);
        editor.putString("id", id);
        // commit writes synchronously, so the three values are stored before the account fragment
        // is shown.
        editor.commit();

        // Sets the static id right away, so other code sees the login without reading the
        // preferences again.
        IDUsuario.id = id;
        TelaPrincipalButtomNavi.finalizarAgendamento();

        //Inicia o fragment da conta de acordo com a permissao
        Fragment fragment;
        // A case-sensitive exact match; any value other than "Admin" or "Barbeiro" falls through
        // to the regular user account.
        if (permicao.equals("Admin")) {
            fragment = new ContaAdminFragment();
        } else if (permicao.equals("Barbeiro")) {
            fragment = new ContaBarbeiroFragment();
            //Avisa os agendamentos do barbeiro desde já
            getActivity().startService(new Intent(getActivity(), ExampleService.class));
        } else {
            fragment = new ContaUsuarioFragment();
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameHome, fragment, "Primeiro");
        fragmentTransaction.commit();

        Toast.makeText(getContext(), "Login efetuado com sucesso!!!", Toast.LENGTH_LONG).show();
    }
}
