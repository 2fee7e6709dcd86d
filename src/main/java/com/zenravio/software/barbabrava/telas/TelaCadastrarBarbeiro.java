package com.zenravio.software.barbabrava.telas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.universais.Senha;

/**
 *      O objetivo principal desta tela é a cadastrar barbeiro
 */

/**
 * Aqui são declarados os EditTexts e o Button
 */
public class TelaCadastrarBarbeiro extends AppCompatActivity {
    /**
     * Fone and Especialidade are optional. Only nome, email, senha and its confirmation must be
     * filled before saving.
     */
    private EditText txtNome, txtFone, txtEspecialidade, txtEmail, txtSenha, txtConfirmaSenha;
    private Button btnSalvar;


    /**
     * No onCreate são chamados os componentes e configurado o click de salvar,
     * onde são comparadas as senhas e chamado o metodo verificarEmail()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_cadastrar_barbeiro);

        //Chamando os conponetes
        txtNome = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroNome);
        txtFone = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroFone);
        txtEspecialidade = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroEspecialidade);
        txtEmail = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroEmail);
        txtSenha = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroSenha);
        txtConfirmaSenha = (EditText) findViewById(R.id.txtTelaCadastrarBarbeiroConfirmaSenha);
        btnSalvar = (Button) findViewById(R.id.btnTelaCadastrarBarbeiroSalvar);

        //Click para salvar
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Verifica se as caixas de texto obrigatorias estão preenchidas
                if (!txtNome.getText().toString().isEmpty() &&
                        !txtEmail.getText().toString().isEmpty() &&
                        !txtSenha.getText().toString().isEmpty() &&
                        !txtConfirmaSenha.getText().toString().isEmpty()) {

                    // Compara se a senha digitada coincide com a senha confirmada
                    if (txtSenha.getText().toString().equals(txtConfirmaSenha.getText().toString()))
                        verificarEmail();/**CHAMA METODO*/
                    else
                        Toast.makeText(TelaCadastrarBarbeiro.this, "Senhas não correspondem!!!", Toast.LENGTH_LONG).show();
                } else {
                    // Checked before the password match, so an empty field shows this message even
                    // if the passwords differ.
                    Toast.makeText(TelaCadastrarBarbeiro.this, "Preencha todos os campos obrigatorios!!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Aqui verifica Se o Email digito ja exite, se sim então é disparado um aviso avisando que a pessoas que o email já exista
     * se não chama o metodo salvar
     */
    private void verificarEmail() {

        // viificar se já existe um email cadastrados dentro do aplicativo
        DatabaseReference referencia = FirebaseDatabase.getInstance().getReference("Barbeiros");
        // Exact match on the email child of Barbeiros. The text is compared as typed, so case and
        // spaces count.
        Query query = referencia.orderByChild("email").equalTo(txtEmail.getText().toString());
        // One read only, so no listener needs removing afterwards.
        query.addListenerForSingleValueEvent(new ValueEventListener() {

            // Any matching child means the email is taken. Only an empty result goes on to
            // salvar().
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //Verificar se o email already existe ou não de acordo se ele existe ou não sera tomada a ação requerida
                if (dataSnapshot.exists())
                    Toast.makeText(TelaCadastrarBarbeiro.this, "Email já existe!!!", Toast.LENGTH_LONG).show();
                else
                    salvar();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a read failure nothing is saved; only the error text is shown.
                Toast.makeText(TelaCadastrarBarbeiro.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * este metodo Salva as informações no banco de dados
     */
    private void salvar() {
        Barbeiros barbeiro = new Barbeiros();

        //Setando os dados na entidade e pegando as informações que estão nos setTexts
        barbeiro.setNome(txtNome.getText().toString());
        barbeiro.setFone(txtFone.getText().toString());
        barbeiro.setEspecialidade(txtEspecialidade.getText().toString());
        // The stored password is the result of Senha.gerar, not the text as typed.
        barbeiro.setSenha(Senha.gerar(txtSenha.getText().toString()));
        barbeiro.setEmail(txtEmail.getText().toString());
        barbeiro.setPermicao("Barbeiro");
        // This is the literal string "null", not a Java null.
        barbeiro.setFoto("null");

        // Salvando no banco de dados usando a class de configuração firebase
        // e disparando uma menssagem de sucesso
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // The pushed key names the node and is also stored inside the entity as its id.
        barbeiro.setId(referencia.push().getKey());
        referencia.child("Barbeiros").child(barbeiro.getId()).setValue(barbeiro);
        // setValue runs asynchronously; the toast and finish() do not wait for the write to
        // finish.
        Toast.makeText(this, "Cadastro efetuado com sucesso!!!", Toast.LENGTH_LONG).show();

        finish();
    }
}
