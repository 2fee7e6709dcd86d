/*
 * Computes earnings for a date range from orders under the Firebase node
 * PedidosRealizadosBarbeiro, keyed by the "id" value stored in the "INFORMACOES_LOGIN_AUTOMATICO"
 * preferences. onCreate binds the views. It then calls gerarCalendarioInicial, which chains into
 * gerarCalendarioFinal, so both bounds start as today in yyyyMMdd form, each with a drawn calendar
 * icon. Each date picker rewrites one bound and reruns chamaPedido, which reads once the orders
 * whose dataDia falls in the range. Only orders with status "Realizado" are summed into valorTotal
 * and totalServico and listed in the recycler.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.RelatorioServicosAdapter;
import com.zenravio.software.barbabrava.entidades.Pedidos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TelaDetalhesFaturamentoDatasBarbeiro extends AppCompatActivity {

    private ImageView imvDataInicial,imvDataFinal;
    private ImageGenerator mImageGenerator;
    private Calendar mCurrentDate;
    /**
     * Range bounds as eight-character yyyyMMdd strings, so a month index of 2 and day 5 end in
     * "0305" after the year. They are compared as text against each order's dataDia, and the fixed
     * width keeps text order the same as date order.
     */
    private String dataInicial,dataFinal , idUduario;
    private Bitmap mGeneretorImagenDataIcon;
    private RecyclerView recycler;
    /**
     * Orders shown in the recycler. It is cleared and refilled on each reply, and a new adapter
     * wraps it each time.
     */
    private List<Pedidos> imgList;
    private RelatorioServicosAdapter adapter;
    /**
     * Running sums for the current query. chamaPedido's callback zeroes them on every reload so the
     * totals do not add up across queries.
     */
    private double valorTotal = 0;
    private TextView txtSaldo;
    private TextView txtServico;
    /**
     * Count of "Realizado" orders in the range, shown in txtServico.
     */
    private int totalServico = 0;
    LinearLayoutManager linearLayoutManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_detalhes_faturamento_datas_barbeiro);
        
        //componetes
        txtSaldo = (TextView) findViewById(R.id.txtTelaDetalhesFaturamentoDatasBarbeiroValor);
        txtServico = (TextView) findViewById(R.id.txtTelaDetalhesFaturamentoDatasBarbeiroServicos);
        imvDataInicial = (ImageView) findViewById(R.id.imvTelaDetalhesFaturamentoDatasBarbeiroDataInicial);
        imvDataFinal = (ImageView) findViewById(R.id.imvTelaDetalhesFaturamentoDatasBarbeiroDataFinal);
        recycler = (RecyclerView) findViewById(R.id.rcvTelaDetalhesFaturamentoDatas);

        imgList = new ArrayList<>();

        SharedPreferences preferencias =getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO" , MODE_PRIVATE);
        // Null when no "id" was stored under these preferences. The first load is then skipped and
        // the picker handlers show a toast instead of querying.
        idUduario = preferencias.getString("id" , null );
        
        // Sets both range bounds to today and fires the first query, in that order, when an id is
        // stored.
        gerarCalendarioInicial();


        imvDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh Calendar is taken on each tap, so the picker always opens on today
                // rather than on the last chosen day. The same object is then moved to the picked
                // day to draw the icon.
                mCurrentDate=Calendar.getInstance();
                int ano = mCurrentDate.get(Calendar.YEAR);
                int mes = mCurrentDate.get(Calendar.MONTH);
                int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker=new DatePickerDialog(TelaDetalhesFaturamentoDatasBarbeiro.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        // The picker's month is zero-based, so mes adds one before formatting.
                        mCurrentDate.set(selectedyear, selectedmonth, selectedday);
                        int mes = selectedmonth + 1;

                        // Day and month are padded to two digits by hand, which keeps dataInicial
                        // eight characters long: month index 0 and day 7 give the year followed by
                        // "01" and "07".
                        if (selectedday <10){
                            dataInicial = "" + selectedyear + (mes < 10 ? "0" : "") + mes + "0" + selectedday;
                        }else{
                            dataInicial = "" + selectedyear + (mes < 10 ? "0" : "") + mes+ selectedday;
                        }

                        // Redraws the icon with the ImageGenerator set up in gerarCalendarioFinal,
                        // the last one assigned to mImageGenerator.
                        mGeneretorImagenDataIcon =mImageGenerator.generateDateImage(mCurrentDate,R.drawable.calendariovazio5);
                        imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);


                        // A new pick reruns the query with the other bound unchanged, so the range
                        // can be moved one end at a time.
                        if(idUduario != null) {
                            chamaPedido();
                        }else{
                            Toast.makeText(TelaDetalhesFaturamentoDatasBarbeiro.this , "Selecione um barbeiro!!!" , Toast.LENGTH_LONG).show();
                        }

                }
                }, ano, mes, dia);
                mDatePicker.show();
            }
        });

        imvDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the start-date picker, except that it writes dataFinal and redraws
                // imvDataFinal.
                mCurrentDate=Calendar.getInstance();
                int ano = mCurrentDate.get(Calendar.YEAR);
                int mes = mCurrentDate.get(Calendar.MONTH);
                int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker=new DatePickerDialog(TelaDetalhesFaturamentoDatasBarbeiro.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                        mCurrentDate.set(selectedyear, selectedmonth, selectedday);
                        int mes = selectedmonth + 1;

                        if (selectedday <10){
                            dataFinal = "" + selectedyear + (mes < 10 ? "0" : "") + mes + "0" + selectedday;
                        }else{
                            dataFinal = "" + selectedyear + (mes < 10 ? "0" : "") + mes + selectedday;
                        }


                        mGeneretorImagenDataIcon =mImageGenerator.generateDateImage(mCurrentDate,R.drawable.calendariovazio5);
                        imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);

                        if(idUduario != null) {
                            chamaPedido();
                        }else{
                            Toast.makeText(TelaDetalhesFaturamentoDatasBarbeiro.this , "Selecione um barbeiro!!!" , Toast.LENGTH_LONG).show();
                        }

                    }
                }, ano, mes, dia);
                mDatePicker.show();
            }
        });
        
    }
    
    
    /**
     * Configures the icon generator's size, text sizes, positions and colours, then sets
     * dataInicial to today and draws it on imvDataInicial. It ends by calling
     * gerarCalendarioFinal, so the end bound is always set before any query can run.
     */
    private void gerarCalendarioInicial() {

        mImageGenerator = new ImageGenerator(this);
        mImageGenerator.setIconSize(64, 64);
        mImageGenerator.setDateSize(32.0f);
        mImageGenerator.setMonthSize(13.0f);
        mImageGenerator.setDatePosition(51);
        mImageGenerator.setMonthPosition(20);
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        mImageGenerator.setMonthColor(Color.BLACK);

        mCurrentDate=Calendar.getInstance();
        int ano = mCurrentDate.get(Calendar.YEAR);
        int mes = mCurrentDate.get(Calendar.MONTH)+1;
        int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);


        // data no formato yyyyMMdd, comparada com o campo dataDia
        if (dia <10){
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        }else {
            dataInicial = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }

        // Calendar.set takes a zero-based month, which undoes the +1 used for the string.
        mCurrentDate.set(ano, mes - 1, dia);
        mGeneretorImagenDataIcon =mImageGenerator.generateDateImage(mCurrentDate,R.drawable.calendariovazio5);
        imvDataInicial.setImageBitmap(mGeneretorImagenDataIcon);

        gerarCalendarioFinal();

    }

    /**
     * Repeats the generator setup and today's formatting for dataFinal and imvDataFinal. With both
     * bounds equal, the first query covers only today.
     */
    private void gerarCalendarioFinal() {

        mImageGenerator = new ImageGenerator(this);
        mImageGenerator.setIconSize(64, 64);
        mImageGenerator.setDateSize(32.0f);
        mImageGenerator.setMonthSize(13.0f);
        mImageGenerator.setDatePosition(51);
        mImageGenerator.setMonthPosition(20);
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        mImageGenerator.setMonthColor(Color.BLACK);

        mCurrentDate=Calendar.getInstance();
        int ano = mCurrentDate.get(Calendar.YEAR);
        int mes = mCurrentDate.get(Calendar.MONTH)+1;
        int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);


        if (dia <10){
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + "0" + dia;
        }else {
            dataFinal = "" + ano + (mes < 10 ? "0" : "") + mes + dia;
        }

        mCurrentDate.set(ano, mes - 1, dia);
        mGeneretorImagenDataIcon =mImageGenerator.generateDateImage(mCurrentDate,R.drawable.calendariovazio5);
        imvDataFinal.setImageBitmap(mGeneretorImagenDataIcon);

        // First load of the report. It runs only here, after dataInicial and dataFinal are both
        // set, and only with a user id for the query path.
        if(idUduario != null) {
            chamaPedido();
        }

    }

    /**
     * Reads the orders once and leaves no listener attached, so later database changes appear only
     * after another date pick. Each caller in this class checks that idUduario is not null before
     * calling, since it is used as a child key.
     */
    public void chamaPedido(){
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // orderByChild with startAt and endAt keeps the children whose dataDia lies between the
        // two bounds, both ends included, compared as strings.
        FirebaseDatabase.getInstance().getReference().child("PedidosRealizadosBarbeiro").child(idUduario).
                orderByChild("dataDia").
                startAt(dataInicial).
                endAt(dataFinal).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The list and counters are reset inside the callback, so each reply
                        // replaces the previous one and a new adapter is set on it below.
                        imgList.clear();
                        valorTotal = 0;
                        totalServico = 0;

                        for (DataSnapshot filho : dataSnapshot.getChildren()) {
                            Pedidos img = filho.getValue(Pedidos.class);

                            // Orders with no status are skipped. Only "Realizado" adds its valor
                            // to the total; any other status is left out of both the list and the
                            // counters.
                            if(img.getStatus() != null){
                                if(img.getStatus().equals("Realizado")){
                                    valorTotal += img.getValor();
                                    totalServico += 1;
                                    imgList.add(img);
                                }

                            }

                        }

                        // %.2f rounds to two decimals using the device's default locale, so the
                        // decimal separator may be a comma or a point.
                        txtSaldo.setText(String.format("R$ %.2f", valorTotal));
                        txtServico.setText(String.valueOf(totalServico));

                        if (TelaDetalhesFaturamentoDatasBarbeiro.this != null) {
                            // The layout manager built at the start of chamaPedido is set again
                            // together with the new adapter on every reply.
                            adapter = new RelatorioServicosAdapter(imgList, TelaDetalhesFaturamentoDatasBarbeiro.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            recycler.setAdapter(adapter);
                        }

                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TelaDetalhesFaturamentoDatasBarbeiro.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
