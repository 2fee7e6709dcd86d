package com.zenravio.software.barbabrava.telas;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.HorarioAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Aqui a classe declara todas as variaves e todos os conponetes
 */

public class TelaCadastrarData extends AppCompatActivity implements RecycleViewOnClickListenerHack {
    /**
     * consulta and ouvinte always hold the one live listener. chamaHorario replaces them each time
     * the date changes.
     */
    private EditText txtData, txtHorario;
    private Button btnSalvar;
    private ImageView imvImagen, imvSemHorario;
    private ImageGenerator mImageGenerator;
    private Bitmap mGeneretorImagenDataIcon;
    private Calendar mCurrentDate;
    private String dataSelecionada;
    private Toolbar toolbar;
    private HorarioAdapter horarioAdapter;
    private RecyclerView recycler;
    LinearLayoutManager linearLayoutManager;
    private List<AgendamentoHorario> imgList2;
    /**
     * idUduario is the logged-in barber. It is the child key for every read and write under
     * AgendamentosHorarios.
     */
    private String idUduario, idHorario;
    private AlertDialog alerta;
    private Query consulta;
    private ValueEventListener ouvinte;


    /**
     * No onCreate são chamados os componentes, configurada a imagem do calendario,
     * os clicks e o metodo chamaHorario
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_cadastrar_data);

        //Instanciando a classe BITMAP image para criar um calendario que vai na tela
        mImageGenerator = new ImageGenerator(this);

        //Chamando os conponetes
        txtData = (EditText) findViewById(R.id.txtTelaCadastroDataData);
        txtHorario = (EditText) findViewById(R.id.txtTelaCadastroDataHorario);
        imvImagen = (ImageView) findViewById(R.id.imvTelaCadastroDataCaledario);
        btnSalvar = (Button) findViewById(R.id.btnTelaCadastroDatasSalvar);
        toolbar = findViewById(R.id.toolbarTelaCadastrarData);
        recycler = (RecyclerView) findViewById(R.id.rcvTelaCadastrarDatas);
        imvSemHorario = findViewById(R.id.imvTelaCadastroDataImagenSemData);

        //Configurando a toolbar
        setSupportActionBar(toolbar);
        setTitle("Cadastrar Horarios");

        imgList2 = new ArrayList<AgendamentoHorario>();

        //Pegando o id do usuario do celular e salvando em uma varialvel
        SharedPreferences preferencias = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", MODE_PRIVATE);
        // Null when no login id was saved. It is still used as a child key below.
        idUduario = preferencias.getString("id", null);

        //fiscalizar a o taanho da imagem
        mImageGenerator.setIconSize(50, 50);

        //posição do numero de acordo com a fonte
        mImageGenerator.setDateSize(30);
        mImageGenerator.setMonthSize(10);
        mImageGenerator.setDatePosition(42);
        mImageGenerator.setMonthPosition(14);
        mImageGenerator.setDateColor(Color.parseColor("#212121"));
        mImageGenerator.setMonthColor(Color.WHITE);


        mCurrentDate = Calendar.getInstance(); //Gets mCurrentDate
        int year = mCurrentDate.get(Calendar.YEAR);
        int month = mCurrentDate.get(Calendar.MONTH);
        int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so day 5 of month index 2 becomes "5/3/<year>", with no zero
        // padding. Saved and queried dates must use this exact form.
        dataSelecionada = day + "/" + (month + 1) + "/" + year;
        // Resets the same date and drops the time-of-day fields; mCurrentDate is what the image
        // generator draws.
        mCurrentDate.set(year, month, day); //Set date to your date value
        txtData.setText(day + "/" + (month + 1) + "/" + year); // Mostra a data na caixa de texto (mes a partir de 1)

        //Vai adcionar a data selecionada do calendario em na imagem a abaixo do calendario tudo que esta em tela deste mesma imagem
        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio4);

        //Seta a imagem atualizada na image view
        imvImagen.setImageBitmap(mGeneretorImagenDataIcon);
        // First load, for today, before any date is picked.
        chamaHorario();/**CHAMA O METODO*/

        //Chamando o click Salvar
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Verifica se as caixas de texto estão preenchidas
                if (!txtData.getText().toString().isEmpty() &&
                        !txtHorario.getText().toString().isEmpty()) {
                    salvar();
                } else {
                    Toast.makeText(TelaCadastrarData.this, "Preencha todos os campos obrigatorios!!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Chamando o click para o colendario
        txtData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker always opens on today, not on the last chosen date.
                mCurrentDate = Calendar.getInstance(); //Gets mCurrentDate
                int year = mCurrentDate.get(Calendar.YEAR);
                int month = mCurrentDate.get(Calendar.MONTH);
                int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(TelaCadastrarData.this, new DatePickerDialog.OnDateSetListener() {
                    // These parameters shadow the outer year/month/day. month is 0-based here too.
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        //Salvando os data selecionada na caixa de texto
                        txtData.setText(day + "/" + (month + 1) + "/" + year);

                        //Setando no calendario a data selecionada pelo calendario e atualiza a imagen
                        mCurrentDate.set(year, month, day); //Set date to your date value
                        // Must be set before chamaHorario(), because the query filters on this
                        // string.
                        dataSelecionada = day + "/" + (month + 1) + "/" + year;
                        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio4);
                        imvImagen.setImageBitmap(mGeneretorImagenDataIcon);
                        chamaHorario(); /**CHAMA O METODO*/
                    }

                }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    /**
     * O metodo contais salvar salva o que vem das EditText
     */
    private void salvar() {
        AgendamentoHorario horario = new AgendamentoHorario();

        // Setando a data selecionada (mes a partir de 1, como o NovoAgendarFragment busca) e o horario da EditText
        horario.setData(dataSelecionada);
        // The time is stored as typed, with no format check.
        horario.setHorario(txtHorario.getText().toString());
        horario.setIdBarbeiro(idUduario);
        // New slots start as "Disponivel", the only status the list shows.
        horario.setStatus("Disponivel");

        //Salvando dados no mando de dados
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // The key is generated at the root but used under AgendamentosHorarios/idUduario.
        horario.setId(referencia.push().getKey());
        referencia.child("AgendamentosHorarios").child(idUduario).child(horario.getId()).setValue(horario);
        // Only the time is cleared, so several slots can be added for the same date.
        txtHorario.setText(null);
        //Messagem de cadastro com sucesso
        Toast.makeText(this, "Cadastro efetuado com sucesso!!!", Toast.LENGTH_LONG).show();
    }

    /**
     * O metodo responsavel por receber dados da tela como recyclerView e chamar o click na Recycle
     */
    private void chamaHorario() {

        //Objeto linearLayoutManager que vai avisar que vai ser um exibir varias colunas
        linearLayoutManager = new GridLayoutManager(this, 3);

        //Tira o ouvinte da data anterior, para so a data atual encher a lista
        if (ouvinte != null) {
            // If left attached, the previous date's listener would keep refilling imgList2 with
            // that date's slots.
            consulta.removeEventListener(ouvinte);
        }

        //Conexão com o banco de dados do firebase
        consulta = FirebaseDatabase.getInstance().getReference("AgendamentosHorarios").child(idUduario).orderByChild("data").equalTo(dataSelecionada);

        //O metodo onDataChange é disparado sempre que houver alguma mudança nos dados
        ouvinte = consulta.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // True only if at least one slot is "Disponivel". Slots with a null or other
                // status stay hidden.
                boolean status = false;
                // Each event delivers the whole matching set, so the list is rebuilt from empty.
                imgList2.clear();

                // Verificar se há dados
                if (!dataSnapshot.exists()) {
                    recycler.setVisibility(View.GONE);
                    imvSemHorario.setVisibility(View.VISIBLE);
                }

                // Tirando snapshot do firebase e colocano na lista de object criada
                for (DataSnapshot data: dataSnapshot.getChildren()) {
                    AgendamentoHorario agenda = data.getValue(AgendamentoHorario.class);

                    //Verificar se o status é Disponivel para colocar na lista e disparar a recycler recibindo a lista
                    if (agenda.getStatus() != null)

                        if (agenda.getStatus().equals("Disponivel")) {
                            imgList2.add(agenda);
                            status = true;
                        }
                }
                // Also covers a date that has slots but none "Disponivel".
                if (!status) {
                    recycler.setVisibility(View.GONE);
                    imvSemHorario.setVisibility(View.VISIBLE);
                } else {
                    recycler.setVisibility(View.VISIBLE);
                    imvSemHorario.setVisibility(View.GONE);
                }

                // imgList2 is created in onCreate, so this runs on every event, even with an empty
                // list.
                if (imgList2 != null) {

                    //Configuração do RecycleView Passando as informações para o adaptador para envialas para a recycle-charge
                    horarioAdapter = new HorarioAdapter(imgList2, TelaCadastrarData.this);
                    recycler.setLayoutManager(linearLayoutManager);
                    // Must come after the adapter is created, because chamaClick uses
                    // horarioAdapter.
                    chamaClick();
                    recycler.setAdapter(horarioAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the current list and views are left as they were.
                Toast.makeText(TelaCadastrarData.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chamaHorario() in onCreate always sets consulta and ouvinte. Removing the listener stops
        // callbacks into a destroyed screen.
        consulta.removeEventListener(ouvinte);
    }

    /**
     * O metodo a baixo é chamado quando é cliclado na Recycle e oque dispara uma menssagem de exclusão
     */
    private void caixaComfirmaExcluir() {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle("Excluir Horário!!!");
        // Only "Sim" or "Não" closes the dialog.
        dialogo.setCancelable(false);
        dialogo.setMessage("Tem certeza que quer Excluir???");
        // Botão de AFIRMO
        dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            // Deletes the slot whose id was captured in onClickListener. The value listener then
            // redraws the list without it.
            public void onClick(DialogInterface dialog, int which) {

                //Excluindo um horario do Banco de dados Firebase
                ConfiguracaoFirebase.getFirebase().child("AgendamentosHorarios").child(idUduario).child(idHorario).removeValue();
            }
        });// Botão de NEGO
        dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alerta = dialogo.create();
        // Exibir
        alerta.show();
    }

    /**
     * O metodo onClickListener serve para pegar a posição da Recycle
     */
    @Override
    public void onClickListener(View view, int position) {

        //Cahamndo o metodo caixaDeConfirmarExclusao para receber o metodo de exclusão
        idHorario = imgList2.get(position).getId();
        // position indexes imgList2, which holds only the "Disponivel" slots shown. The id is kept
        // in a field for the dialog.
        caixaComfirmaExcluir();
    }

    /**
     * O metodo a baixo foi nescessario para receber a instancia do metodo de click
     */
    private void chamaClick() {
        // Routes item clicks from the adapter to onClickListener in this activity.
        horarioAdapter.setRecycleViewOnClickListenerHack2(this);
    }
}
