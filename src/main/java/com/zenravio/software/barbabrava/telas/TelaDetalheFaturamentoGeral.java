/*
 * Shows the combined revenue of every barber between a start date and an end date, together with
 * the list of completed orders behind it. onCreate binds the views and calls
 * gerarCalendarioInicial, which sets both date bounds to today through gerarCalendarioFinal and
 * then starts chamaBarbeiros. Tapping either calendar icon picks a new bound and reruns
 * chamaBarbeiros. chamaBarbeiros reads the barber list once and calls chamaPedido for each barber,
 * whose query callbacks add into the shared valorTotal, totalServico and imgList. Each callback
 * rebuilds the adapter over imgList, and onClickListener uses the same list positions to open an
 * order's details.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.RelatorioServicosAdapter;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives row taps from RelatorioServicosAdapter through onClickListener, which chamaClick
 * registers on each new adapter.
 */
public class TelaDetalheFaturamentoGeral extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    private Toolbar toolbar;
    private TextView txtSaldo, txtServico;
    private ImageView imvDataInicial, imvDataFinal;
    /**
     * Running sum of the value of every "Realizado" order received since the last reset in
     * chamaPedido; it is shown in txtSaldo.
     */
    private double valorTotal = 0;
    /**
     * Count of the orders added into valorTotal; it is shown in txtServico.
     */
    private int totalServico = 0;
    private Bitmap mGeneretorImagenDataIcon;
    /**
     * Shared by both pickers and both init methods, each of which replaces it with a fresh
     * instance before use, so it holds whichever date was handled last.
     */
    private Calendar mCurrentDate;
    private ImageGenerator mImageGenerator;
    /**
     * Query bounds written as the year, a two-digit month and a two-digit day; with that fixed
     * width, string order in the dataDia query matches date order.
     */
    private String dataInicial, dataFinal;

    private RecyclerView recycler;
    private RelatorioServicosAdapter adapter;
    /**
     * Orders of all barbers in the current range; the adapter and onClickListener both index this
     * same list, so a row position maps straight to an element.
     */
    private List<Pedidos> imgList;

    LinearLayoutManager linearLayoutManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhe_faturamento_geral);

        toolbar = findViewById(R.id.toolbarTelaDetalheFaturamentoGeral);
        txtSaldo = findViewById(R.id.txtTelaDetalheFaturamentoGeralSaldo);
        txtServico = findViewById(R.id.txtTelaDetalheFaturamentoGeralServicos);
        imvDataInicial = findViewById(R.id.imvTelaDetalheFaturamentoGeralDataInicial);
        imvDataFinal = findViewById(R.id.imvTelaDetalheFaturamentoGeralDataFinal);
        recycler = findViewById(R.id.rcvTelaDetalheFaturamentoGeral);

        setSupportActionBar(toolbar);
        setTitle("Faturamento Geral");

         imgList = new ArrayList<>();


        // Sets both bounds to today and runs the first query, so it must come after the views and
        // imgList exist: it draws into the image views and the query callbacks fill imgList.
        gerarCalendarioInicial();

        imvDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens the picker on today, not on the start date chosen last time.
                mCurrentDate = Calendar.getInstance();

                final int ano = mCurrentDate.get(Calendar.YEAR);
                final int mes = mCurrentDate.get(Calendar.MONTH);
                final int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        TelaDetalheFaturamentoGeral.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int ano, int month, int dayOfMonth) {

                                // DatePicker reports a zero-based month, so the Calendar is set
                                // before the increment and the text uses the incremented value;
                                // picking the third month stores 2 in the Calendar and writes
                                // "03".
                                mCurrentDate.set(ano, month, dayOfMonth);
                                month++;

                                // Month and day below 10 get a leading zero, for example day 7
                                // becomes "07" while day 17 stays "17".
                                if (dayOfMonth < 10) {

                                    // The month is padded inline while the day is padded by this
                                    // branch, so month 11 and day 4 give the year followed by
                                    // "1104".
                                    dataInicial = "" + ano + (month < 10 ? "0" : "") + month + "0" + dayOfMonth;
                                } else {
                                    dataInicial = "" + ano + (month < 10 ? "0" : "") + month + dayOfMonth;
                                }
                                mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);
                                imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);

                                // Reruns the whole query with the new start date and the current
                                // end date.
                                chamaBarbeiros();
                            }
                        }, ano, mes, dia);
                datePickerDialog.show();
            }
        });



        // Same flow as the start picker, but it writes dataFinal and the end icon.
        imvDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDate = Calendar.getInstance();

                final int ano = mCurrentDate.get(Calendar.YEAR);
                final int mes = mCurrentDate.get(Calendar.MONTH);
                final int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        TelaDetalheFaturamentoGeral.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int ano, int month, int dayOfMonth) {

                                mCurrentDate.set(ano, month, dayOfMonth);
                                month++;

                                // Padded the same way as dataInicial, so the two bounds stay
                                // comparable as strings.
                                if (dayOfMonth < 10) {

                                    dataFinal = "" + ano + (month < 10 ? "0" : "") + month + "0" + dayOfMonth;
                                } else {
                                    dataFinal = "" + ano + (month < 10 ? "0" : "") + month + dayOfMonth;
                                }

                                mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);
                                imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);

                                chamaBarbeiros();
                            }
                        }, ano, mes, dia);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Configures the date-icon generator, sets dataInicial to today and draws the start icon, then
     * hands off to gerarCalendarioFinal so that both bounds exist before chamaBarbeiros sends the
     * first query.
     */
    private void gerarCalendarioInicial() {
        mImageGenerator = new ImageGenerator(TelaDetalheFaturamentoGeral.this);
        // set the icon size using Pixels
        mImageGenerator.setIconSize(64, 64);
        // set the date text size using Pixels
        mImageGenerator.setDateSize(32);

        // set the month text size using Pixels
        mImageGenerator.setMonthSize(13);
        // set the position of the date text
        mImageGenerator.setDatePosition(51);
        // set the position of the month text
        mImageGenerator.setMonthPosition(20);
        // set the color of the date text
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        // set the color of the month text
        mImageGenerator.setMonthColor(Color.BLACK);
        mCurrentDate = Calendar.getInstance();

        int ano = mCurrentDate.get(Calendar.YEAR);
        int mes = mCurrentDate.get(Calendar.MONTH);
        int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, so it is raised by one for the text and lowered again when
        // set back below.
        mes++;

        // Month and day below 10 get a leading zero, so day 3 becomes "03".
        if (dia < 10) {
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        } else {
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }
        // Calendar months are zero-based
        mCurrentDate.set(ano, mes - 1, dia);

        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);
        imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);

        // Must come last, so that chamaBarbeiros, called at the end of gerarCalendarioFinal, sees
        // both bounds.
        gerarCalendarioFinal();

    }

    /**
     * Replaces mImageGenerator with one configured the same way, sets dataFinal to today and draws
     * the end icon; the generator left here is the one the pickers use later.
     */
    private void gerarCalendarioFinal() {
        mImageGenerator = new ImageGenerator(TelaDetalheFaturamentoGeral.this);
        // set the icon size using Pixels
        mImageGenerator.setIconSize(64, 64);
        // set the date text size using Pixels
        mImageGenerator.setDateSize(32);

        // set the month text size using Pixels
        mImageGenerator.setMonthSize(13);
        // set the position of the date text
        mImageGenerator.setDatePosition(51);
        // set the position of the month text
        mImageGenerator.setMonthPosition(20);
        // set the color of the date text
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        // set the color of the month text
        mImageGenerator.setMonthColor(Color.BLACK);
        mCurrentDate = Calendar.getInstance();

        int ano = mCurrentDate.get(Calendar.YEAR);
        int mes = mCurrentDate.get(Calendar.MONTH);
        int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        mes++;

        if (dia < 10) {
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        } else {
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }
        // Calendar months are zero-based
        mCurrentDate.set(ano, mes - 1, dia);

        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);
        imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);

        // The only query on startup; with both bounds equal to today it covers just today's
        // orders.
        chamaBarbeiros();

    }

    /**
     * Sends one query for a single barber and adds that barber's completed orders to the shared
     * totals. The reset at the top runs when the query is sent, not when its result arrives.
     * chamaBarbeiros calls this for every barber inside one main-thread callback, so all resets
     * happen first and each later result adds to the same sums and list.
     */
    private void chamaPedido(String id) {

        imgList.clear();
        valorTotal = 0;
        totalServico = 0;

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Reads the orders under this barber's id whose dataDia lies between the two bounds, with
        // both ends included.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("PedidosRealizadosBarbeiro")
                .child(id)
                .orderByChild("dataDia")
                .startAt(dataInicial)
                .endAt(dataFinal)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            Pedidos pedidos = snapshot.getValue(Pedidos.class);

                            // Only orders with status "Realizado" count; a missing status is
                            // skipped before the comparison, so equals is never called on null.
                            if (pedidos.getStatus() != null){

                                if (pedidos.getStatus().equals("Realizado")){
                                    // For example, orders of 30.0 and 25.5 make valorTotal 55.5
                                    // and totalServico 2.
                                    valorTotal += pedidos.getValor();

                                    totalServico ++;

                                    imgList.add(pedidos);


                                }

                            }

                        }

                        // The value is printed with two decimal places, so 25.5 shows as "R$ 25.50".
                        txtSaldo.setText(String.format("R$ %.2f", valorTotal));
                        txtServico.setText(String.valueOf(totalServico));

                        if (TelaDetalheFaturamentoGeral.this != null){

                            // A new adapter is built for every barber's result, each over the same
                            // growing imgList, so once the last result arrives the screen lists
                            // the orders of all barbers.
                            adapter = new RelatorioServicosAdapter(imgList, TelaDetalheFaturamentoGeral.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            // Registers the click listener before the adapter is attached; it must
                            // follow the adapter's creation, because chamaClick dereferences
                            // adapter.
                            chamaClick();
                            recycler.setAdapter(adapter);


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Shows the database error text; the totals keep whatever earlier results
                        // added.
                        Toast.makeText(TelaDetalheFaturamentoGeral.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reads the whole Barbeiros node once and starts one chamaPedido for each child, so every date
     * change resets the totals and rebuilds them from all barbers.
     */
    private void chamaBarbeiros() {

        FirebaseDatabase.getInstance()
                .getReference()
                .child("Barbeiros")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            // Each barber node is read through the Pedidos mapping only to get its
                            // id.
                            Pedidos pedidos = snapshot.getValue(Pedidos.class);

                            chamaPedido(pedidos.getId());

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TelaDetalheFaturamentoGeral.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * position is the adapter row, which matches the index in imgList; the order's numero, id,
     * idHorario and idUsuario go to the detail screen, with "Admin" passed as "quem".
     */
    @Override
    public void onClickListener(View view, int position) {

        Intent intent = new Intent(TelaDetalheFaturamentoGeral.this, TelaDetalhesPedidosUsuarios.class);
        intent.putExtra("numero", imgList.get(position).getNumeroPedido());
        intent.putExtra("id", imgList.get(position).getId());
        intent.putExtra("idHorario", imgList.get(position).getIdHorario());
        intent.putExtra("quem", "Admin");
        intent.putExtra("idUsuario", imgList.get(position).getIdUsuario());
        startActivity(intent);

    }

    /**
     * Called only after chamaPedido has assigned adapter.
     */
    private void chamaClick() {

        adapter.setRecycleViewOnClickListenerHack2(this);

    }
}
