package com.zenravio.software.barbabrava.telas;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Servicos;

import java.util.ArrayList;
import java.util.List;

/**
 *  A Tela serve para cadastrar os serviço na lista de serviço que vai ser disponibilizado durante o agendamento de hoario do cliente
 */
public class TelaCadastrarServico extends AppCompatActivity {
    /**
     * Lets the user pick a barber from a spinner and saves a service with a name and value.
     */
    private Spinner spinner;
    private Toolbar toolbar;
    private EditText txtNome, txtValor;
    private Button btnSalvar;
    private String idUduario;
    /**
     * Parallel to the spinner items: index i holds the id of the barber whose name is at spinner
     * position i.
     */
    private List<String> barbId = new ArrayList<>();
    private DatabaseReference referencia;
    private ValueEventListener ouvinte;

    /**
     * No onCreate são chamados todos os conponentes, configurado o click de salvar e chamado o metodo chamaBarbeiro
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_cadastrar_servico);

        //Chamando os Conponetes
        toolbar = (Toolbar) findViewById(R.id.toolbarTelaCadastroServicos);
        spinner = (Spinner) findViewById(R.id.spinnerTelaCadastrarServico);
        txtNome = (EditText) findViewById(R.id.txtTelaCadastrarServicosNome);
        txtValor = (EditText) findViewById(R.id.txtTelaCadastrarServicosValor);
        btnSalvar = (Button) findViewById(R.id.btnTelaCadastrarServicosSalvar);

        // Configurando a toolbar
        setSupportActionBar(toolbar);
        setTitle("Cadastrar Serviços");

        //Pegando o id do usuario do celular e salvando em uma varialvel
        SharedPreferences preferencias = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", MODE_PRIVATE);
        idUduario = preferencias.getString("id", null);
        chamaBarbeiro(); /**CHAMA O METODO*/

        //Chamando o Click do Salvar
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Verifica se as caixas de texto estão preenchidas e se há um barbeiro escolhido
                if (!txtNome.getText().toString().isEmpty() &&
                        !txtValor.getText().toString().isEmpty() &&
                        spinner.getSelectedItem() != null) {
                    salvar();
                } else {
                    Toast.makeText(TelaCadastrarServico.this, "Preencha todos os campos obrigatorios!!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Metodo responsovel por acessar o banco de dados e setar na Spinner para identificar o barbeiro
     */
    private void chamaBarbeiro() {

        //Pegar a referencia do banco de dados
        referencia = FirebaseDatabase.getInstance().getReference("Barbeiros");
        // Live listener, so the spinner is rebuilt whenever Barbeiros changes. It is removed in
        // onDestroy.
        ouvinte = referencia.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Salvar a lista de nomes do banco de dados da pasta Barbeiros
                List<String> barbStr = new ArrayList<>();
                // Cleared together with the new name list, so both keep the same length and order.
                barbId.clear();
                for (DataSnapshot data: dataSnapshot.getChildren()) {
                    // A missing nome or id child adds a null entry, keeping both lists aligned.
                    barbStr.add(data.child("nome").getValue(String.class));
                    barbId.add(data.child("id").getValue(String.class));
                }

                //Chamando a Construtora responsavel pelo adaptador de items para a spinner
                ArrayAdapter adapter = new ArrayAdapter(
                        TelaCadastrarServico.this,
                        android.R.layout.simple_spinner_item,
                        barbStr
                );

                //Setando a Apartir do adapter
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            // Errors are ignored; the spinner keeps its previous items.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chamaBarbeiro() in onCreate always sets referencia and ouvinte.
        referencia.removeEventListener(ouvinte);
    }

    /**
     * O Metodo Salvar Salva os dados digitados pelas editText
     */
    private void salvar() {

        Servicos servico = new Servicos();

        //Setando as informações que esta nas EditText (o valor aceita virgula: 25,50)
        servico.setServico(txtNome.getText().toString());
        servico.setIdBarbeiro(spinner.getSelectedItem().toString());
        try {
            // The comma becomes a point, so "25,50" parses as 25.5. "1.000,50" becomes "1.000.50"
            // and fails.
            servico.setValor(Double.parseDouble(txtValor.getText().toString().replace(",", ".")));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Valor invalido!!!", Toast.LENGTH_LONG).show();
            // Returns before the push, so nothing is written and the fields keep their text.
            return;
        }

        //Referencia do banco de dados
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // The key is generated at the root. The service is stored under ListaServicos, keyed by
        // the barbId at the selected spinner position.
        servico.setId(referencia.push().getKey());

        //Serializando a entidade e salvando na lista de serviços do barbeiro escolhido na spinner
        referencia.child("ListaServicos").child(barbId.get(spinner.getSelectedItemPosition())).child(servico.getId()).setValue(servico);

        //Limpar a caixa de texto
        txtValor.setText(null);
        // Only the text fields are cleared; the spinner keeps the barber for the next entry.
        txtNome.setText(null);
        Toast.makeText(this, "Cadastro efetuado com sucesso!!!", Toast.LENGTH_LONG).show();
    }
}
