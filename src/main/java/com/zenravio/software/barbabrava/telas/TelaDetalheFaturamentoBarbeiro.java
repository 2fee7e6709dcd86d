/*
 * Shows the revenue of one barber over a date range: how many completed orders there are, what
 * they total, and the list of them. Both date icons start at today, and each stores a yyyyMMdd
 * string in dataInicial or dataFinal. Choosing a barber in a dialog loaded from the "Barbeiros"
 * node sets idBarbeiro. Any later date or barber change re-runs chamaPedido, which reads
 * "PedidosRealizadosBarbeiro/<id>" filtered by dataDia between the two strings. Both lists share
 * this activity as their tap listener, and the field lista tells onClickListener which list a tap
 * came from.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaBarbeiroAdapter;
import com.zenravio.software.barbabrava.adapter.RelatorioServicosAdapter;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Both adapters report taps to onClickListener here. The position they pass is only meaningful for
 * the list that lista currently points to.
 */
public class TelaDetalheFaturamentoBarbeiro extends AppCompatActivity implements RecycleViewOnClickListenerHack {
    private RecyclerView recycler, recyclerBarbeiro;
    private RelatorioServicosAdapter adapter;
    private ListaBarbeiroAdapter barbeiroAdapter;
    private TextView txtSaldo, txtServico;
    private ImageView imvDataInicial, imvDataFinal, imvBarbeeiro;
    /**
     * Orders on screen. The same list is cleared and refilled by every chamaPedido reply.
     */
    private List<Pedidos> imgList;
    /**
     * Barbers shown in the dialog, refilled each time the dialog loads.
     */
    private List<Barbeiros> imgList2;
    LinearLayoutManager linearLayoutManager;
    private ImageGenerator mImageGenerator;
    private Bitmap mGeneretorImagenDataIcon;
    private Calendar mCurrentDate;
    /**
     * The date strings are padded yyyyMMdd, so string order matches calendar order in the range
     * query. idBarbeiro stays null until a barber is tapped, and no query runs before then.
     */
    private String dataInicial, dataFinal, idBarbeiro;
    /**
     * Both totals are recomputed from zero on each query reply.
     */
    private double valorTotal = 0;
    private int totalServico = 0;
    private Dialog dialog;
    /**
     * Set to 2 while the barber dialog's data is loaded and to 1 for the orders list. At 0 no tap
     * does anything.
     */
    private int lista = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhe_faturamento_barbeiro);

        txtSaldo = findViewById(R.id.txtTelaDetalheFaturamentoBarbeiroSaldo);
        txtServico = findViewById(R.id.txtTelaDetalheFaturamentoBarbeiroServicos);
        imvDataInicial = findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroDataInicial);
        imvDataFinal = findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroDataFinal);
        imvBarbeeiro = findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroBarbeiro);
        recycler = findViewById(R.id.rcvTelaDetalhesFaturamentoBarbeiro);

        imgList = new ArrayList<>();
        imgList2 = new ArrayList<>();


        // Must run before any date is picked, because it creates mImageGenerator, which both
        // picker callbacks use. It also sets both dates to today.
        gerarCalendarioInicial();

        imvDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int ano, mes, dia;

                // A fresh Calendar makes the picker open on today rather than on the last chosen
                // date.
                mCurrentDate = Calendar.getInstance();
                ano = mCurrentDate.get(Calendar.YEAR);
                mes = mCurrentDate.get(Calendar.MONTH);
                dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TelaDetalheFaturamentoBarbeiro.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {

                        mCurrentDate.set(ano, mes, dia);

                        // DatePicker reports a zero-based month, so one is added before building
                        // the key; month and day are zero-padded. For example, 5 March 2024 gives
                        // "2024" + "03" + "05" = "20240305".
                        int mesTeste = mes + 1;

                        if(dia < 10){
                            dataInicial = "" + ano + (mesTeste < 10 ? "0" : "") + mesTeste + "0" + dia;
                        }else{
                            dataInicial = "" + ano + (mesTeste < 10 ? "0" : "") + mesTeste + dia;
                        }

                        // Redraws the icon so it shows the date just picked.
                        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);

                        imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);

                        // Without a barber the chosen date is still kept, so the first barber pick
                        // later queries with it.
                        if (idBarbeiro != null) {
                            chamaPedido(idBarbeiro);
                        } else {
                            Toast.makeText(TelaDetalheFaturamentoBarbeiro.this, "Selecione um barbeiro!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, ano, mes, dia);
                datePickerDialog.show();
            }
        });

        imvDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int ano, mes, dia;

                // Same steps as the start-date picker, but writing dataFinal and the end icon.
                mCurrentDate = Calendar.getInstance();
                ano = mCurrentDate.get(Calendar.YEAR);
                mes = mCurrentDate.get(Calendar.MONTH);
                dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TelaDetalheFaturamentoBarbeiro.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {

                        mCurrentDate.set(ano, mes, dia);

                        // Zero-based month to calendar month, padded below 10, the same as for the
                        // start date.
                        int mesTeste = mes + 1;

                        if(dia < 10){
                            dataFinal = "" + ano + (mesTeste < 10 ? "0" : "") + mesTeste + "0" + dia;
                        }else{
                            dataFinal = "" + ano + (mesTeste < 10 ? "0" : "") + mesTeste + dia;
                        }

                        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);

                        imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);

                        if (idBarbeiro != null) {
                            // Re-queries with the new end and the start already stored.
                            chamaPedido(idBarbeiro);
                        } else {
                            Toast.makeText(TelaDetalheFaturamentoBarbeiro.this, "Selecione um barbeiro!!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }, ano, mes, dia);
                datePickerDialog.show();
            }
        });


        imvBarbeeiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caixaListaBarbeiro();
            }
        });

    }

    /**
     * Configures the icon generator and sets dataInicial to today, then calls gerarCalendarioFinal
     * so the default range is a single day.
     */
    private void gerarCalendarioInicial() {
        int ano, mes, dia;

        mImageGenerator = new ImageGenerator(this);
        mImageGenerator.setIconSize(64, 64);
        mImageGenerator.setDateSize(32);
        mImageGenerator.setMonthSize(13);
        mImageGenerator.setDatePosition(51);
        mImageGenerator.setMonthPosition(20);
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        mImageGenerator.setMonthColor(Color.BLACK);

        mCurrentDate = Calendar.getInstance();
        ano = mCurrentDate.get(Calendar.YEAR);
        mes = mCurrentDate.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based. For example, index 0 becomes 1, which the padding below
        // turns into "01".
        mes += 1;
        dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        // Pads the day, so day 7 becomes "07" and day 17 stays "17". Every key then has eight
        // digits.
        if(dia < 10){
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        }else{
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }

        // Calendar months are zero-based
        mCurrentDate.set(ano, mes - 1, dia);

        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);

        imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);

        // Only after this call has dataFinal been set to the same day as dataInicial.
        gerarCalendarioFinal();
    }

    private void gerarCalendarioFinal() {
        int ano, mes, dia;

        // Replaces the generator with one set up the same way, so later picks draw identical
        // icons.
        mImageGenerator = new ImageGenerator(this);
        mImageGenerator.setIconSize(64, 64);
        mImageGenerator.setDateSize(32);
        mImageGenerator.setMonthSize(13);
        mImageGenerator.setDatePosition(51);
        mImageGenerator.setMonthPosition(20);
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        mImageGenerator.setMonthColor(Color.BLACK);

        mCurrentDate = Calendar.getInstance();
        ano = mCurrentDate.get(Calendar.YEAR);
        mes = mCurrentDate.get(Calendar.MONTH);
        mes += 1;
        dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        if(dia < 10){
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        }else{
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }

        // Calendar months are zero-based
        mCurrentDate.set(ano, mes - 1, dia);

        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);

        imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);
    }


    /**
     * Reads once rather than listening for changes. startAt and endAt are both inclusive, so an
     * order whose dataDia equals either bound is counted. If the start string sorts after the end,
     * the reply is empty and the totals show zero.
     */
    public void chamaPedido(String id) {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        FirebaseDatabase.getInstance().getReference().child("PedidosRealizadosBarbeiro").child(id)
                .orderByChild("dataDia").startAt(dataInicial).endAt(dataFinal).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // From now on, taps are treated as taps on the orders list.
                lista = 1;

                // Resets the list and totals in the callback, since every date or barber change
                // starts a fresh sum and only its own reply is added to it.
                imgList.clear();
                valorTotal = 0;
                totalServico = 0;

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Pedidos pedido = ds.getValue(Pedidos.class);
                    // Orders with no status, or a status other than "Realizado", are left out of
                    // both the totals and the list.
                    if (pedido.getStatus() != null) {
                        if (pedido.getStatus().equals("Realizado")) {
                            valorTotal = valorTotal + pedido.getValor();
                            // Counts orders, so the service total is the number of completed
                            // orders, not a sum of items.
                            totalServico = totalServico + 1;
                            imgList.add(pedido);
                        }
                    }
                }

                // Two decimal places. For example, 45.5 shows as "R$ 45.50" and 45.25 as "R$ 45.25".
                txtSaldo.setText(String.format("R$ %.2f", valorTotal));
                txtServico.setText(String.valueOf(totalServico));

                if (TelaDetalheFaturamentoBarbeiro.this != null) {
                    // A new adapter is built on every reply, and the tap listener is attached
                    // before it is set on the RecyclerView.
                    adapter = new RelatorioServicosAdapter(imgList, TelaDetalheFaturamentoBarbeiro.this);
                    recycler.setLayoutManager(linearLayoutManager);
                    chamaClick2();
                    recycler.setAdapter(adapter);
                }

            }

            // When a read is cancelled, the list and totals from the last successful reply stay on
            // screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * recyclerBarbeiro points into this dialog's layout, so chamaListaBarbeiro fills the newly
     * opened dialog. The dialog is shown at once, and the list fills in when Firebase replies.
     */
    private void caixaListaBarbeiro() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_caixa_lista_barbeiro);
        dialog.setTitle("");
        TextView textView = (TextView) dialog.findViewById(R.id.txtLayoutCaixaListaBarbeiroTitulo);
        recyclerBarbeiro = (RecyclerView) dialog.findViewById(R.id.rcvLayoutCaixaListaBarbeiro);

        chamaListaBarbeiro();

        // Closed with Back, no barber was chosen, so taps go to the orders list again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                lista = 1;
            }
        });

        dialog.show();
    }

    private void chamaListaBarbeiro() {
        // The dialog's list gets its own layout manager; the shared field belongs to the orders list.
        final LinearLayoutManager gerenciadorBarbeiro = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Loads every child of "Barbeiros" once, each time the dialog opens.
        FirebaseDatabase.getInstance().getReference("Barbeiros").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                imgList2.clear();

                // Only set to 2 once the barber data arrives. Until then, taps are routed by the
                // earlier value.
                lista = 2;

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    Barbeiros barbeiro = ds.getValue(Barbeiros.class);
                    imgList2.add(barbeiro);
                }

                // As with the orders list, the listener is attached before the adapter is set.
                if (TelaDetalheFaturamentoBarbeiro.this != null) {
                    barbeiroAdapter = new ListaBarbeiroAdapter(imgList2, TelaDetalheFaturamentoBarbeiro.this);
                    recyclerBarbeiro.setLayoutManager(gerenciadorBarbeiro);
                    chamaClick();
                    recyclerBarbeiro.setAdapter(barbeiroAdapter);
                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * When lista is 2, the tapped barber becomes the one queried with the stored dates, and the
     * dialog closes. When lista is 1, the tapped order opens its detail screen.
     */
    @Override
    public void onClickListener(View view, int posicao) {
        if (lista == 2) {
            idBarbeiro = imgList2.get(posicao).getId();

            // Shows the barber's photo on the selector icon, and uses the default profile drawable
            // if loading fails.
            Glide.with(this).load(imgList2.get(posicao).getFoto()).error(R.drawable.imagenperfil).into(imvBarbeeiro);

            // The query runs asynchronously, so the orders list and totals change only when its
            // reply arrives.
            chamaPedido(idBarbeiro);

            dialog.dismiss();
            // Setting lista back to 1 right away means taps are routed to the orders list even
            // before the new reply arrives.
            lista = 1;
        } else if (lista == 1) {
            // Passes the order's number, id, time slot id and user id, and marks the caller as
            // "Admin" for the detail screen.
            Intent intent = new Intent(this, TelaDetalhesPedidosUsuarios.class);
            intent.putExtra("numero", imgList.get(posicao).getNumeroPedido());
            intent.putExtra("id", imgList.get(posicao).getId());
            intent.putExtra("idHorario", imgList.get(posicao).getIdHorario());
            intent.putExtra("quem", "Admin");
            intent.putExtra("idUsuario", imgList.get(posicao).getIdUsuario());
            startActivity(intent);
        }
    }


    /**
     * Routes the barber adapter's taps to onClickListener. barbeiroAdapter must already exist.
     */
    private void chamaClick() {
        barbeiroAdapter.setRecycleViewOnClickListenerHack2(this);
    }

    /**
     * The same for the orders adapter. It is called after the adapter is created in chamaPedido.
     */
    private void chamaClick2() {
        adapter.setRecycleViewOnClickListenerHack2(this);
    }


}
