/*
 * Registers a new customer account. It reads the sign-up form and requires the mandatory fields
 * and matching password entries, then asks the database whether the email is already taken. Only
 * when the email is free does it build a Usuarios record, write it under a fresh key in Usuarios,
 * store email, permission and id in the auto-login preferences, and swap the home frame to the
 * account fragment. Control passes from the save button through verificarEmail to salvar by way of
 * the query callback. The current year is read once when the view is built and reused for the
 * birthday value.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.TelaPrincipalButtomNavi;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.universais.Senha;

import java.util.Calendar;

public class CadastrarUsuarioFragment extends Fragment {

    /**
     * Bound in onCreateView and read again only when the user saves, so salvar always sees the
     * text as it is at that moment.
     */
    private EditText txtNome, txtFone, txtWhats, txtEmail, txtSenha, txtConfirmaSenha, txtDIa, txtMes, txtAno;
    private Button btnSalvar;
    /**
     * Current year as text, set by chamaAno in onCreateView; salvar puts it in front of the month,
     * so the birthday value carries this year rather than the birth year.
     */
    private String ano;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cadastrar_usuario, container, false);

        txtNome = view.findViewById(R.id.txtTelaCadastrarNome);
        txtFone = view.findViewById(R.id.txtTelaCadastrarFone);
        txtWhats = view.findViewById(R.id.txtTelaCadastrarWhats);
        txtEmail = view.findViewById(R.id.txtTelaCadastrarEmail);
        txtSenha = view.findViewById(R.id.txtTelaCadastrarSenha);
        txtConfirmaSenha = view.findViewById(R.id.txtTelaCadastrarConfirmaSenha);
        txtDIa = view.findViewById(R.id.txtTelaCadastrarDia);
        txtMes = view.findViewById(R.id.txtTelaCadastrarMes);
        txtAno = view.findViewById(R.id.txtTelaCadastrarAno);
        btnSalvar = view.findViewById(R.id.btnTelaCadastrarUsuario);

        //Pega o ano atual
        chamaAno();

        //Chama a Classe que trata a mascara do campo
        MaskEditTextChangedListener maskDia = new MaskEditTextChangedListener("##", txtDIa);
        // Each listener shapes typed text to its pattern, two digits for day and month and four
        // for the year, and only takes effect once added to its field below.
        MaskEditTextChangedListener maskMes = new MaskEditTextChangedListener("##", txtMes);
        MaskEditTextChangedListener maskAno = new MaskEditTextChangedListener("####", txtAno);

        //Aplica a mascara nos campos de dia, mes e ano
        txtDIa.addTextChangedListener(maskDia);
        txtMes.addTextChangedListener(maskMes);
        txtAno.addTextChangedListener(maskAno);

        //Ouvir
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone and WhatsApp are left out of this check, so they may be saved as empty
                // strings; every other field must be non-empty before the passwords are compared.
                if (!txtNome.getText().toString().isEmpty() && !txtEmail.getText().toString().isEmpty() &&
                        !txtSenha.getText().toString().isEmpty() && !txtConfirmaSenha.getText().toString().isEmpty() &&
                        !txtDIa.getText().toString().isEmpty() && !txtMes.getText().toString().isEmpty() &&
                        !txtAno.getText().toString().isEmpty()) {
                    // Compares the raw text exactly, so a trailing space in one entry makes the
                    // two differ.
                    if (txtSenha.getText().toString().equals(txtConfirmaSenha.getText().toString())) {
                        //Metodo que verifica se o email existe
                        verificarEmail();
                    } else {
                        Toast.makeText(getContext(), "Senhas não correspondem!!!", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getContext(), "Preencha todos os campos obrigatorios!!!", Toast.LENGTH_LONG).show();
                }
            }
        });
        //Fim ouvir

        return view;
    }

    /**
     * Runs an asynchronous single read, and the record is written only from inside its callback,
     * so nothing is saved until the server answers.
     */
    private void verificarEmail(){
        DatabaseReference firebase = FirebaseDatabase.getInstance().getReference("Usuarios");
        // Matches the email exactly as typed, so differences in case or spacing count as different
        // addresses.
        Query query = firebase.orderByChild("email").equalTo(txtEmail.getText().toString());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any child returned means at least one stored user already has this email; none
                // means the address is free and salvar runs.
                if (dataSnapshot.exists()){
                    Toast.makeText(getContext(), "Email já existe!!!", Toast.LENGTH_LONG).show();
                }else{
                    salvar();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void salvar() {
        Usuarios usuarios = new Usuarios();
        usuarios.setNome(txtNome.getText().toString());
        usuarios.setFone(txtFone.getText().toString());
        usuarios.setWhats(txtWhats.getText().toString());
        // The stored password is the result of Senha.gerar, not the text as typed.
        usuarios.setSenha(Senha.gerar(txtSenha.getText().toString()));
        usuarios.setEmail(txtEmail.getText().toString());
        //Cria o aniversario
        usuarios.setAniversario(ano + txtMes.getText().toString());
        // Birth value is year, month and day joined with no separators, eight characters when
        // every mask was filled.
        usuarios.setNacimento(txtAno.getText().toString() + txtMes.getText().toString() + txtDIa.getText().toString());
        usuarios.setPermicao("Usuario");
        // The image is the literal text "null", not a Java null.
        usuarios.setImagen("null");

        //Gerar id exclusivo para o usuario
        DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
        // push().getKey() makes a unique key locally without writing anything, so the id is known
        // before saving and is reused as the child name.
        String id = firebase.push().getKey();
        usuarios.setId(id);
        // The write is started and not waited on; the steps below run right away.
        firebase.child("Usuarios").child(usuarios.getId()).setValue(usuarios);

        //Salva o login, a permissao e o id para logar automaticamente
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE
        );
        // These three keys make up the auto-login state; the admin logout clears the whole file.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login", usuarios.getEmail());
        editor.putString("permicao", usuarios.getPermicao());
        editor.putString("id", usuarios.getId());
        // commit writes synchronously, so the keys are stored before the screen changes.
        editor.commit();

        TelaPrincipalButtomNavi.finalizarAgendamento();

        //Inicia o fragment
        ContaUsuarioFragment contaUsuarioFragment = new ContaUsuarioFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in frameHome, so this form leaves the screen after a successful
        // sign-up.
        fragmentTransaction.replace(R.id.frameHome, contaUsuarioFragment, "Primeiro");
        fragmentTransaction.commit();

        Toast.makeText(getContext(), "Cadastro efetuado com sucesso!!!", Toast.LENGTH_LONG).show();
    }

    private void chamaAno() {
        ano = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }
}
