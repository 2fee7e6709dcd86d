/*
 * Drives a booking screen: the client picks a barber, adds that barber's services to a cart kept
 * under PedidosAgendados with status "Pedido", picks a date and a free slot from
 * AgendamentosHorarios, and confirms. Confirmation writes one Pedidos record under both
 * PedidosRealizados and PedidosRealizadosBarbeiro, marks the slot "Agendado", moves the cart
 * entries to "Espera" and then swaps in the account fragment that matches the user's permission.
 * One reusable dialog and a single onClickListener serve the barber, service and user lists, so
 * the lista code and two string flags decide which list a tap belongs to. onCreateView first reads
 * the login id and permission from shared preferences, because the cart and user lookups that
 * follow depend on them. The live listeners on the cart, on the chosen date's slots and on the
 * user search are each stored with their query, so they can be swapped or removed.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.kd.dynamic.calendar.generator.ImageGenerator;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.TelaPrincipalButtomNavi;
import com.zenravio.software.barbabrava.adapter.HorarioAdapter;
import com.zenravio.software.barbabrava.adapter.ListaBarbeiroAdapter;
import com.zenravio.software.barbabrava.adapter.ListaServicosAdapter;
import com.zenravio.software.barbabrava.adapter.ListaUsuariosAdapter;
import com.zenravio.software.barbabrava.adapter.ServicosAgendadosAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Agendando;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHackServico;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment implements both adapter click interfaces and the search listener itself, so the
 * same instance is handed to every adapter and to the search view, and all taps arrive at
 * onClickListener.
 */
public class NovoAgendarFragment extends Fragment implements RecycleViewOnClickListenerHack, RecycleViewOnClickListenerHackServico, SearchView.OnQueryTextListener {
    private RecyclerView recyclerServico, recyclerHorario, recyclerBarbeiro, recyclerUsuario;
    private ImageView imvEquipe, imvServico, imvPerfil, imvIndisponivel,imvCalendario,imvServicoAdd,imvUsuario;
    /**
     * These are the backing lists of the adapters, and the positions passed to onClickListener
     * index into them: imgList holds barbers, imgList2 the chosen barber's services, imgList3 the
     * cart entries, imgList4 the free slots of the selected date and imgList5 the user search
     * results.
     */
    private List<Barbeiros> imgList;
    private List<Servicos> imgList2;
    private List<Agendando> imgList3;
    private List<AgendamentoHorario> imgList4;
    private List<Usuarios> imgList5;
    /**
     * idBarbeiro stays null until a barber is picked in the list or restored from the cart by
     * chamaFotoBarbeiro. Every service and date entry point checks it and opens the barber list
     * instead while it is null.
     */
    private String idBarbeiro, fotoBarbeiro,nomeBarbeiro,fone,nomeUsuario,imagne,idCliente;
    private ListaBarbeiroAdapter adapter;
    private ListaUsuariosAdapter adapterUsuario;
    private ListaServicosAdapter servicosAdapter;
    private TextView txtNomeBarbeiro,txtRS,txtValor,txtUsuario;
    private ServicosAgendadosAdapter servicosAdapterHorizonl;
    /**
     * Chooses what caixaListaBarbeiro loads. "Equipe" loads barbers and "Servico" loads the chosen
     * barber's services; any other value shows the dialog with no list.
     */
    private String click;
    private String nomeTitulo,permicao;
    /**
     * Tells onClickListener which dialog list is showing: 0 for none, 1 for barbers, 2 for
     * services and 3 for users. The loaders set it and a successful pick resets it to 0.
     */
    private int lista=0;
    /**
     * The flags hold string values. onClickListener clears them to "falso", which simply fails the
     * equals("true") test; existeServiso is "true" only while the cart has at least one entry.
     */
    private String listaAgendado,existeServiso,listaHorario;
    private Dialog dialog;
    /**
     * numeroPedido and dataDia are computed once, when the view is created. Every booking and cart
     * update made from this view therefore shares the same stamps.
     */
    private String numeroPedido,dataDia,idPedido,horario,idHorario;
    private HorarioAdapter horarioAdapter;
    private AlertDialog alerta;
    private CalendarView calendarView;
    /**
     * The day, month and year joined by slashes, with no padding. It is the key that chamaHorario
     * matches against the "data" field of the slots, and it is stored in the order.
     */
    private String dataSelecionada;
    LinearLayoutManager linearLayoutManager, linearLayoutManager2, linearLayoutManager3;
    private SearchView searchView;
    private String m_Text;

    private Calendar  mCurrentDate;
    private Bitmap mGeneretorImagenDataIcon;
    private ImageGenerator mImageGenerator;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle b) {
        View view = layoutInflater.inflate(R.layout.fragment_novo_agendar, container, false);
        imvEquipe = view.findViewById(R.id.imvNovoAgendarFragmentoEquipe);
        imvServico = view.findViewById(R.id.imvNovoAgendarFragmentoServicos);
        imvServicoAdd = view.findViewById(R.id.imvNovoAgendarFragmentoServicosAdd);
        imvPerfil = view.findViewById(R.id.imvNovoAgendarFragmentoServicosFotoBarbeiro);
        imvIndisponivel = view.findViewById(R.id.imvNovoAgendarFragmentoHorarioIndisponivel);
        imvCalendario = view.findViewById(R.id.imvNovoAgendarFragmentoCalendario);
        imvUsuario = view.findViewById(R.id.imvNovoAgendarFragmentoUsuario);
        txtRS = view.findViewById(R.id.txtNovoAgandarFragmentoRs);
        txtValor = view.findViewById(R.id.txtNovoAgandarFragmentoValor);
        txtNomeBarbeiro = view.findViewById(R.id.txtNovoAgandarFragmentoNomeBarbeiro);
        txtUsuario = view.findViewById(R.id.txtNovoAgandarFragmentoNomeUsuario);
        recyclerServico = view.findViewById(R.id.rcvNovoAgendarFragmentoServicos);
        recyclerHorario = view.findViewById(R.id.rcvNovoAgendarFragmentoHorario);
        calendarView = view.findViewById(R.id.calendarViewNovoAgendarFRagmento);
        // Touch listeners mark which list (scheduled services or time slots) received the tap
        recyclerServico.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                // This runs before the item's own click handling and returns false, so the
                // recycler still scrolls and the adapter's click still fires. As a result,
                // onClickListener sees this row's flag already set.
                listaAgendado = "true";
                listaHorario = "false";
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        recyclerHorario.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                listaAgendado = "false";
                listaHorario = "true";
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // The lists are created empty before any Firebase callback can clear and refill them. The
        // flags start as "false", so the first dialog tap is routed by lista alone.
        imgList = new ArrayList<>();
        imgList2 = new ArrayList<>();
        imgList3 = new ArrayList<>();
        imgList4 = new ArrayList<>();
        imgList5 = new ArrayList<>();
        listaAgendado = "false";
        listaHorario="false";
        existeServiso = "false";
        // The id and permission are saved by the login flow under this preferences name. If they
        // are absent, both are null: no cart listener is attached, and every user-picker branch
        // treats a null permission as not "Usuario".
        SharedPreferences sharedPreferences =getActivity().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",getActivity().MODE_PRIVATE);
        idUduario =  sharedPreferences.getString("id",null);
        permicao = sharedPreferences.getString("permicao",null);
        // idCliente starts as the logged-in user. A non-"Usuario" account can replace it by
        // picking someone in the user dialog, and the cart, the deletions and the orders then
        // follow the new id.
        idCliente =  idUduario;
        // verificar counts the cart updates that have called chamaFotoBarbeiro. Starting at 1 with
        // the limit at 10 allows ten lookups.
        verificar = 1;
        chamaServico();
        timeStamp();
        chamaDataDia();
        chamaUsuario();
        gerarCalendario();
        if(permicao != null) {
            if (permicao.equals("Barbeiro")) {
                txtUsuario.setText("Selecione um usuario");
                imvUsuario.setImageDrawable(getResources().getDrawable(R.drawable.imagenusuarioadd));
            }
        }
        imvEquipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart entries carry the current barber, so the barber cannot be changed while
                // any entry exists. The entries must be deleted first, which sets existeServiso
                // back to "false".
                if(existeServiso.equals("true")){
                    Toast.makeText(getContext(),"Exclua os serviços antes de trocar de barbeiro!!!",Toast.LENGTH_LONG).show();
                }else{
                    click = "Equipe";
                    nomeTitulo = "Lista de barbeiros";
                    caixaListaBarbeiro();
                }
            }
        });

        imvPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(existeServiso.equals("true")){
                    Toast.makeText(getContext(),"Exclua os serviços antes de trocar de barbeiro!!!",Toast.LENGTH_LONG).show();
                }else{
                    click = "Equipe";
                    nomeTitulo = "Lista de barbeiros";
                    caixaListaBarbeiro();
                }
            }
        });

        imvServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain service icon shows only when the cart is empty. Without a barber, the
                // list would have no ListaServicos node to read, so the barber list opens with a
                // prompt instead.
                if(idBarbeiro != null){

                    click = "Servico";
                    nomeTitulo = "Lista de serviços";
                    caixaListaBarbeiro();

                }else{
                    click = "Equipe";
                    nomeTitulo = "Primeiro você precisa escolher um barbeiro!!!";
                    caixaListaBarbeiro();
                }

            }
        });

        imvServicoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cart from an earlier session shows this icon before chamaFotoBarbeiro has
                // restored idBarbeiro, so the barber list opens first as on imvServico.
                if(idBarbeiro != null){
                    click = "Servico";
                    nomeTitulo = "Lista de serviços";
                    caixaListaBarbeiro();
                }else{
                    click = "Equipe";
                    nomeTitulo = "Primeiro você precisa escolher um barbeiro!!!";
                    caixaListaBarbeiro();
                }
            }
        });


        // chamaHorario builds its query from idBarbeiro, so without a barber the date is not
        // stored and the barber list opens instead.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                if (idBarbeiro == null) {
                    click = "Equipe";
                    nomeTitulo = "Primeiro você precisa escolher um barbeiro!!!";
                    caixaListaBarbeiro();
                }else{
                    // The month from CalendarView is zero-based, so one is added; it is not padded.
                    // For example, 5 March 2024 becomes "5/3/2024". It is compared as an exact
                    // string against the "data" field of AgendamentosHorarios, so stored dates
                    // must use the same form.
                    dataSelecionada = dayOfMonth + "/" + (month + 1) + "/" + year;
                    chamaHorario();}
            }
        });

        imvCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idBarbeiro == null) {
                    click = "Equipe";
                    nomeTitulo = "Primeiro você precisa escolher um barbeiro!!!";
                    caixaListaBarbeiro();
                }else {

                    mCurrentDate = Calendar.getInstance();
                    int ano = mCurrentDate.get(Calendar.YEAR);
                    int mes = mCurrentDate.get(Calendar.MONTH);
                    int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                    // The picker opens on today. It reuses mCurrentDate, so the icon redrawn below
                    // shows the picked day.
                    DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int selectedyear,
                                              int selectedmonth, int selectedday) {

                            mCurrentDate.set(selectedyear, selectedmonth, selectedday);
                            // Same form as the CalendarView path. For example, 31 December is
                            // "31/12/year".
                            dataSelecionada = selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear;
                            mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);
                            imvCalendario.setImageBitmap(mGeneretorImagenDataIcon);
                            chamaHorario();

                        }
                    }, ano, mes, dia);

                    mDatePicker.show();}
            }
        });

        // Null and every permission other than "Usuario" can open the user picker; a plain user
        // always books for themselves.
        imvUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permicao == null || !permicao.equals("Usuario")) {
                    caixaListaUsuario();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cart and the slots are heard only while this view exists; a new view hears its cart
        // from onCreateView and its slots from the next date picked.
        if (ouvinteCarrinho != null) {
            consultaCarrinho.removeEventListener(ouvinteCarrinho);
        }
        if (ouvinteHorario != null) {
            consultaHorario.removeEventListener(ouvinteHorario);
        }
    }

    /**
     * Configures the generator that draws the day and month onto the calendar icon, then draws
     * today's icon. Setting dataSelecionada here means a slot tap works even before the user picks
     * a date.
     */
    private void gerarCalendario(){
        mImageGenerator = new ImageGenerator(getContext());

        mImageGenerator.setIconSize(64, 64);
        mImageGenerator.setDateSize(32);
        mImageGenerator.setMonthSize(13);
        mImageGenerator.setDatePosition(51);
        mImageGenerator.setMonthPosition(20);
        mImageGenerator.setDateColor(Color.parseColor("#FFFFFF"));
        mImageGenerator.setMonthColor(Color.BLACK);

         mCurrentDate = Calendar.getInstance();
        int ano = mCurrentDate.get(Calendar.YEAR);
        int mes = mCurrentDate.get(Calendar.MONTH);
        int dia = mCurrentDate.get(Calendar.DAY_OF_MONTH);
        // Default date is today, in the form used by chamaHorario.
        dataSelecionada = dia + "/" + (mes + 1) + "/" + ano;
        mCurrentDate.set(ano, mes, dia);
        mGeneretorImagenDataIcon = mImageGenerator.generateDateImage(mCurrentDate, R.drawable.calendariovazio5);

        imvCalendario.setImageBitmap(mGeneretorImagenDataIcon);


    }

    /**
     * Reads the whole Barbeiros node once. lista becomes 1 immediately, before the data arrives.
     * recyclerBarbeiro must already belong to the current dialog, which caixaListaBarbeiro ensures
     * by assigning it before this call.
     */
    private void chamaListaBarbeiro(){
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        lista = 1;
        FirebaseDatabase.getInstance().getReference("Barbeiros").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is cleared before it is filled, so reopening the dialog does not
                // duplicate barbers, and the positions match the new adapter.
                imgList.clear();
                for ( DataSnapshot ds : dataSnapshot.getChildren())
                {
                    Barbeiros imagem = ds.getValue(Barbeiros.class);
                    imgList.add(imagem);
                }
                // A callback that arrives after the fragment has been detached skips the view
                // work, because getContext would be null for the adapter.
                if(getActivity() != null) {
                    adapter = new ListaBarbeiroAdapter(imgList, getContext());
                    recyclerBarbeiro.setLayoutManager(linearLayoutManager);
                    // The fragment is registered on the new adapter before it is attached, so the
                    // first tap on a freshly loaded list already reaches onClickListener.
                    chamaClick();
                    recyclerBarbeiro.setAdapter(adapter);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });}

    /**
     * Reads the chosen barber's services once from ListaServicos under idBarbeiro. Callers reach
     * this only with idBarbeiro set, because child(null) would not build a path.
     */
    private void chamaListaServicos(){
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        lista = 2;

        FirebaseDatabase.getInstance().getReference("ListaServicos").child(idBarbeiro).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                imgList2.clear();
                // Clearing the barber list as well means no stale barber entry can be read at a
                // service position while lista is 2.
                imgList.clear();

                for ( DataSnapshot ds2 : dataSnapshot.getChildren())
                {
                    Servicos imagem = ds2.getValue(Servicos.class);
                    imgList2.add(imagem);
                }
                if(getActivity() != null) {

                    servicosAdapter = new ListaServicosAdapter(imgList2, getContext());
                    recyclerBarbeiro.setLayoutManager(linearLayoutManager);
                    chamaClick3();
                    recyclerBarbeiro.setAdapter(servicosAdapter);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * The cart total, rebuilt from zero on every cart update. caixaComfirma shows it in its
     * message.
     */
    private double valor;
    private int verificar;
    private ValueEventListener ouvinteCarrinho, ouvinteHorario, ouvinteUsuarios;
    // The queries the listeners were added to; a listener is removed from its own query.
    private Query consultaCarrinho, consultaHorario, consultaUsuarios;
    /**
     * Keeps a live listener on the client's cart, meaning entries with status "Pedido". Every
     * change rebuilds the cart row, the total and existeServiso. Calling it again, as after
     * choosing a user, first removes the listener of the previous client's cart.
     */
    private void chamaServico() {
        linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if(idCliente != null){
            if (ouvinteCarrinho != null) {
                consultaCarrinho.removeEventListener(ouvinteCarrinho);
            }
            // Only this client's entries with status "Pedido" form the cart. Once editarServico
            // moves them to "Espera", they leave this query and the cart empties.
            consultaCarrinho = FirebaseDatabase.getInstance().getReference("PedidosAgendados").child(idCliente).orderByChild("status").equalTo("Pedido");
            ouvinteCarrinho = consultaCarrinho.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    imgList3.clear();

                    // Each snapshot holds the whole filtered cart, so the total restarts at zero
                    // rather than adding to the previous sum.
                    valor=0.0;

                    // An empty cart hides the cart row and the total and shows the plain service
                    // icon. The team icon comes back only if no barber is chosen, so a barber
                    // already picked stays on screen.
                    if (!dataSnapshot.exists()) {

                        recyclerServico.setVisibility(View.GONE);
                        imvServico.setVisibility(View.VISIBLE);
                        imvServicoAdd.setVisibility(View.GONE);
                        txtRS.setVisibility(View.GONE);
                        txtValor.setVisibility(View.GONE);
                        existeServiso = "false";
                        if(idBarbeiro == null) {
                            imvEquipe.setVisibility(View.VISIBLE);
                            imvPerfil.setVisibility(View.GONE);
                            txtNomeBarbeiro.setVisibility(View.GONE);
                        }
                    }else{
                        recyclerServico.setVisibility(View.VISIBLE);
                        imvServico.setVisibility(View.GONE);
                        imvServicoAdd.setVisibility(View.VISIBLE);
                        txtRS.setVisibility(View.VISIBLE);
                        txtValor.setVisibility(View.VISIBLE);
                        existeServiso = "true";

                    }

                    // The entry's idBarbeiro value is kept as nomeBarbeiro. chamaFotoBarbeiro
                    // matches it against the nome field of Barbeiros and caixaComfirma shows it,
                    // and when the cart holds several entries the last one read wins.
                    for (DataSnapshot ds3 : dataSnapshot.getChildren()) {

                         Agendando agendando = ds3.getValue(Agendando.class);
                          nomeBarbeiro= agendando.getIdBarbeiro();
                          // The prices are summed in order. For example, entries of 25.0 and 15.5
                          // give a valor of 40.5.
                          valor =valor+agendando.getValor();
                        imgList3.add(agendando);


                    }

                       // The lookup runs on the first ten cart updates only. verificar goes 1, 2,
                       // …, 10 and stops calling once it reaches 11.
                       if(verificar <= 10) {
                           chamaFotoBarbeiro();
                           verificar = verificar+1;
                       }
                    // The adapter is rebuilt on every update with the same list object, and the
                    // fragment is re-registered on it before it is attached.
                    if(getContext() != null) {

                        servicosAdapterHorizonl = new ServicosAgendadosAdapter(imgList3, getActivity());
                        recyclerServico.setLayoutManager(linearLayoutManager2);
                        chamaClick2();

                        recyclerServico.setAdapter(servicosAdapterHorizonl);
                        // The text form of the double gets a "0" appended, so 40.5 shows as
                        // "40.50" and 30.0 as "30.00". caixaComfirma parses this text back into
                        // the order's value.
                        txtValor.setText(String.valueOf(valor )+"0");
                    }
                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else{
            // Reached when the preferences held no id, so no cart can be read.
            Toast.makeText(getContext(),"Você precisa estar logado!!!",Toast.LENGTH_LONG).show();
        }}

    private void chamaHorario() {
        // With two spans in a horizontal grid, the slots fill two rows and scroll sideways.
        linearLayoutManager3 = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);

        // Needs idBarbeiro to be non-null. Each date change replaces the listener of the previous
        // date with one for the new date.
        if (ouvinteHorario != null) {
            consultaHorario.removeEventListener(ouvinteHorario);
        }
        // Only slots whose "data" equals dataSelecionada exactly are returned. For example,
        // "5/3/2024" does not match a stored "05/03/2024".
        consultaHorario = FirebaseDatabase.getInstance().getReference("AgendamentosHorarios").child(idBarbeiro).orderByChild("data").equalTo(dataSelecionada);
        ouvinteHorario = consultaHorario.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                imgList4.clear();


                // A date with no node also reaches the check below with no free slot, which shows
                // the same unavailable image.
                if (!dataSnapshot.exists()){

                    recyclerHorario.setVisibility(View.GONE);
                    imvIndisponivel.setVisibility(View.VISIBLE);

                }

                // True when at least one free slot exists. When every slot is taken, the
                // "unavailable" image is shown even though the node exists.
                boolean temHorarioDisponivel = false;

                    for (DataSnapshot ds3 : dataSnapshot.getChildren()) {

                        AgendamentoHorario agendamentoHorario = ds3.getValue(AgendamentoHorario.class);
                            // Slots with no status, or with any status other than "Disponivel"
                            // (such as "Agendado" after a booking), are left out, so a tap
                            // position indexes only free slots.
                            if (agendamentoHorario.getStatus() != null) {
                                if (agendamentoHorario.getStatus().equals("Disponivel")) {

                                        imgList4.add(agendamentoHorario);
                                        temHorarioDisponivel = true;

                                }


                            }



                    }


                if(!temHorarioDisponivel){
                    recyclerHorario.setVisibility(View.GONE);
                    imvIndisponivel.setVisibility(View.VISIBLE);
                }else{
                    recyclerHorario.setVisibility(View.VISIBLE);
                    imvIndisponivel.setVisibility(View.GONE);
                }


                    // The adapter is recreated on every slot update, so a slot booked elsewhere
                    // disappears live.
                    if(getContext() != null) {

                        horarioAdapter = new HorarioAdapter(imgList4, getContext());
                        recyclerHorario.setLayoutManager(linearLayoutManager3);
                        chamaClick4();

                        recyclerHorario.setAdapter(horarioAdapter);
                    }
                }



            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Shared tap handler for all adapters. The touch listeners set in onCreateView set the list
     * flags when a touch reaches the cart or slot recycler. The click itself uses the flag values
     * that are current when this method runs.
     */
    @Override
    public void onClickListener(View view, int position) {

        // The row flags are checked before lista. A tap on a slot therefore reaches the slot
        // branch even when lista is still 1 or 2 from a dialog that was closed without a pick.
        if (listaAgendado.equals("true")) {

            idPedido = imgList3.get(position).getId();
            // Clearing the flag stops the next dialog tap from being taken as a cart tap.
            // caixaComfirmaExcluir then deletes the entry at idPedido only if the user confirms.
            listaAgendado = "falso";
            caixaComfirmaExcluir();

        }else if (listaHorario.equals("true")) {

            listaHorario = "falso";
            horario = imgList4.get(position).getHorario();
            idHorario = imgList4.get(position).getId();
            // With services in the cart the booking is confirmed; with none, the service list
            // opens so one can be added first.
            if (existeServiso.equals("true")){
                caixaComfirma();
            }else if (existeServiso.equals("false")){
              click = "Servico";
              nomeTitulo = "Primeiro você precisa selecionar um serviço!!!";
              caixaListaBarbeiro();
            }


        } else if (lista == 2) {
            // This builds a cart entry from the tapped service. Its pedido field is replaced by
            // numeroPedido when editarServico confirms the booking, and its status "Pedido" puts
            // it in the cart query.
            Agendando agendando = new Agendando();

            agendando.setIdUsuario(idCliente);
            agendando.setPedido("5985985");
            agendando.setServico(imgList2.get(position).getServico());
            agendando.setValor(imgList2.get(position).getValor());
            agendando.setIdBarbeiro(imgList2.get(position).getIdBarbeiro());
            agendando.setStatus("Pedido");
            DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
            // The pushed key serves as both the entry's id field and its child name, so
            // caixaComfirmaExcluir and editarServico can address the entry through getId.
            agendando.setId(referencia.push().getKey());
            // This write fires the live cart listener from chamaServico, which refreshes the row,
            // the total and existeServiso.
            referencia.child("PedidosAgendados").child(idCliente).child(agendando.getId()).setValue(agendando);
            lista = 0;
            dialog.dismiss();
        } else if (lista == 1) {
            // Picking a barber stores its id and photo for the later service and slot queries and
            // for the Pedidos record.
            idBarbeiro = imgList.get(position).getId();
            fotoBarbeiro = imgList.get(position).getFoto();
            if(getContext() != null) {

                txtNomeBarbeiro.setText(imgList.get(position).getNome());
                imvEquipe.setVisibility(View.GONE);
                imvPerfil.setVisibility(View.VISIBLE);
                txtNomeBarbeiro.setVisibility(View.VISIBLE);
                // A load failure shows the default profile image instead.
                Glide.with(getContext()).load(fotoBarbeiro).error(R.drawable.imagenperfil).into(imvPerfil);
                lista = 0;
                dialog.dismiss();
            }
        }else if(lista == 3){
            if(getContext() != null) {
                // Picking a user switches the client whose cart and orders are handled.
                // chamaServico below moves the cart listener to that user's cart.
                idCliente = imgList5.get(position).getId();
                fone = imgList5.get(position).getFone();
                nomeUsuario = imgList5.get(position).getNome();
                txtUsuario.setText(imgList5.get(position).getNome());
                imagne = imgList5.get(position).getImagen();
                Glide.with(getContext()).load(imagne).error(R.drawable.imagenperfil).into(imvUsuario);
                lista = 0;
                dialog.dismiss();
                chamaServico();
            }

        }



    }


    /**
     * A new Dialog is created on each call and stored in dialog, which the pick branches dismiss.
     * recyclerBarbeiro is assigned before the loaders run, because their callbacks fill it.
     */
    private void caixaListaBarbeiro(){
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.layout_caixa_lista_barbeiro);
        dialog.setTitle("");
        // A touch on the cart or slot row that was no tap (a scroll) must not claim the dialog's taps
        listaAgendado = "false";
        listaHorario = "false";
        TextView txtTitulo = dialog.findViewById(R.id.txtLayoutCaixaListaBarbeiroTitulo);
        recyclerBarbeiro = dialog.findViewById(R.id.rcvLayoutCaixaListaBarbeiro);
        txtTitulo.setText(nomeTitulo);
        if (click.equals("Equipe")){

            chamaListaBarbeiro();
        }else  if (click.equals("Servico")){
            chamaListaServicos();
        }


                dialog.show();
    }

    /**
     * Builds the user picker in the services layout with a search box. Each keystroke reruns
     * chamaBuscaUsuarios, and the results fill recyclerUsuario.
     */
    private void caixaListaUsuario(){
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.layout_caixa_lista_servicos);
        dialog.setTitle("Lista de ususarios");
        listaAgendado = "false";
        listaHorario = "false";
        searchView = (SearchView) dialog.findViewById(R.id.searchViewLayoutCaixaListaServicos);
        recyclerUsuario = dialog.findViewById(R.id.rcvLayoutCaixaListaServicos);
        searchView.setQueryHint("Pesquisa!");
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchView.setOnQueryTextListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closed, its results must not set lista back to 3 under another dialog.
                if (ouvinteUsuarios != null) {
                    consultaUsuarios.removeEventListener(ouvinteUsuarios);
                }
            }
        });

        // The first search uses the text left from the last typing. Before any typing that text is
        // null.
        chamaBuscaUsuarios();
        dialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the default handling; the list is already updated
        // on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke replaces the query and listener. The latest result rebuilds the list.
        m_Text = newText;
        if (m_Text != null) {
            chamaBuscaUsuarios();
        }

        return false;
    }


    /**
     * Deletes the cart entry at idPedido once the user confirms. The removal fires the cart
     * listener, and deleting the last entry sets existeServiso to "false" and unlocks the barber
     * choice.
     */
    private void caixaComfirmaExcluir(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Set Dialog Title
        alertDialog.setTitle("Excluir Serviço!!!");
        // The dialog cannot be dismissed by tapping outside it, so the user must answer Sim or
        // Não.
        alertDialog.setCancelable(false);


        // Setting Dialog Message
        alertDialog.setMessage("Tem certeza que quer Excluir???");


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int which) {

                   DatabaseReference databaseReference = ConfiguracaoFirebase.getFirebase();
                   // The entry is removed from the current client's cart, which matters when a
                   // barber has switched idCliente to another user.
                   databaseReference.child("PedidosAgendados").child(idCliente).child(idPedido).removeValue();

                    }
                });


        alertDialog.setNegativeButton("Não",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {



                    }
                });

        alerta = alertDialog.create();
        alerta.show();

    }

    /**
     * idUduario is the logged-in user's id from preferences and never changes here; chamaUsuario
     * uses it to load that user's profile.
     */
    private String idUduario;
    private void chamaBuscaUsuarios() {
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Only the query of the latest text stays live, and only while the dialog is open.
        if (ouvinteUsuarios != null) {
            consultaUsuarios.removeEventListener(ouvinteUsuarios);
        }
        // The range from m_Text up to m_Text followed by a very high character matches every name
        // that starts with m_Text, in nome order, and at most 100 users are returned.
        consultaUsuarios = FirebaseDatabase.getInstance().getReference("Usuarios").orderByChild("nome").startAt(m_Text).endAt(m_Text+"\uf8ff").limitToFirst(100);
        ouvinteUsuarios = consultaUsuarios.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                imgList5.clear();

                // lista is set on every result, so a tap in the user dialog reaches the user
                // branch even after another list had set it.
                lista = 3;

                for (DataSnapshot ds3 : dataSnapshot.getChildren()) {

                    Usuarios usuarios = ds3.getValue(Usuarios.class);

                    imgList5.add(usuarios);


                }
                if (getContext() != null) {

                    adapterUsuario = new ListaUsuariosAdapter(imgList5, getContext());
                    recyclerUsuario.setLayoutManager(linearLayoutManager);
                    chamaClick5();
                    recyclerUsuario.setAdapter(adapterUsuario);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }



    /**
     * Asks the user to confirm the booking and, on Sim, writes the order. For example, a valor of
     * 40.5 with horario "14:00" shows "no valor de: 40.50R$ as 14:00 Horas.".
     */
    public void caixaComfirma(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // Set Dialog Title
        alertDialog.setTitle("Agendamento!!!");
        alertDialog.setCancelable(false);


        // Setting Dialog Message
        alertDialog.setMessage("Confirmar Agendamento com: "+nomeBarbeiro+" no valor de: "+valor+"0R$ as "+ horario +" Horas.");


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int which) {

                        // nomeUsuario, fone and imagne come from chamaUsuario or from the user
                        // picked in the dialog, and horario and idHorario come from the tapped
                        // slot.
                        Pedidos p = new Pedidos();
                        p.setNome(nomeUsuario);
                        p.setFone(fone);
                        p.setIdUsuario(idCliente);
                        p.setNomeBarbeiro(nomeBarbeiro);
                        p.setData(dataSelecionada);
                        p.setDataDia(dataDia);
                        p.setHorario(horario);
                        // The new order starts in "Espera", the same status that editarServico
                        // gives to the cart entries.
                        p.setStatus("Espera");
                        p.setNumeroPedido(numeroPedido);
                        p.setImagen(imagne);
                        p.setImagenBarbeiro(fotoBarbeiro);
                        p.setIdBarbeiro(idBarbeiro);
                        p.setIdHorario(idHorario);
                        p.setStatusNotificacao("falso");
                        p.setStatusPromocao("Espera");
                        // The total comes from the label text, so "40.50" is stored as 40.5.
                        p.setValor(Double.parseDouble(txtValor.getText().toString()));
                        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
                        // A single pushed key is used for both copies, so the client's record and
                        // the barber's record share the same id.
                        p.setId(referencia.push().getKey());
                        referencia.child("PedidosRealizados").child(idCliente).child(p.getId()).setValue(p);
                        referencia.child("PedidosRealizadosBarbeiro").child(idBarbeiro).child(p.getId()).setValue(p);
                        // Marking the slot "Agendado" fires the slot listener, which drops it from
                        // the free list because only "Disponivel" slots are kept.
                        referencia.child("AgendamentosHorarios").child(idBarbeiro).child(idHorario).child("status").setValue("Agendado");


                        // The cart entries are moved out of "Pedido" only after the order and the
                        // slot are written.
                        editarServico();

                    }
                });


        alertDialog.setNegativeButton("Não",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {



                    }
                });

    alerta = alertDialog.create();
        alerta.show();
}
    /**
     * Reads the cart once. Each entry gets status "Espera" and the shared numeroPedido, which
     * empties the live cart query. The method then reports success and leaves this screen.
     */
    private void editarServico() {
        if(idCliente != null) {

        FirebaseDatabase.getInstance().getReference("PedidosAgendados").child(idCliente).orderByChild("status").equalTo("Pedido").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for ( DataSnapshot ds3 : dataSnapshot.getChildren())
                {
                    Agendando agendando = ds3.getValue(Agendando.class);
                    DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                    firebase.child("PedidosAgendados").child(idCliente).child(agendando.getId()).child("status").setValue("Espera");
                    firebase.child("PedidosAgendados").child(idCliente).child(agendando.getId()).child("pedido").setValue(numeroPedido);

                }
                Toast.makeText(getContext(),"Agendamento efetuado com sucesso!!!",Toast.LENGTH_LONG).show();

                // Calls a static method on the activity class, which runs its own end-of-booking
                // step.
                TelaPrincipalButtomNavi.finalizarAgendamento();


                // Replaces the fragment in frameHome with the account screen that matches the
                // permission. A permission outside Barbeiro, Usuario and Admin stays on this
                // screen.
                if (permicao.equals("Barbeiro")) {

                    ContaBarbeiroFragment contaBarbeiroFragment = new ContaBarbeiroFragment();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameHome, contaBarbeiroFragment, "Primeiro");
                    fragmentTransaction.commit();


                } else if (permicao.equals("Usuario")) {

                    ContaUsuarioFragment contaUsuarioFragment = new ContaUsuarioFragment();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frameHome, contaUsuarioFragment, "Primeiro");
                    transaction.commit();

                } else if (permicao.equals("Admin")) {

                    ContaAdminFragment contaAdminFragment = new ContaAdminFragment();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frameHome, contaAdminFragment, "Primeiro");
                    transaction.commit();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });}else{
            Toast.makeText(getContext(),"Faça já seu Cadastro!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores the barber for a cart left from earlier. It finds Barbeiros whose nome equals
     * nomeBarbeiro, and onChildAdded fires for each existing match, setting idBarbeiro, the photo
     * and the header views.
     */
    private void chamaFotoBarbeiro() {
        FirebaseDatabase.getInstance().getReference("Barbeiros").orderByChild("nome").equalTo(nomeBarbeiro).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                Barbeiros barbeiro = snapshot.getValue(Barbeiros.class);
                fotoBarbeiro = barbeiro.getFoto();
                // Setting idBarbeiro here unlocks the service list, the slot loading and the
                // booking for a cart restored without a manual pick.
                idBarbeiro = barbeiro.getId();
                if (getContext() != null) {
                    Glide.with(getContext()).load(fotoBarbeiro).error(R.drawable.imagenperfil).into(imvPerfil);
                    txtNomeBarbeiro.setText(barbeiro.getNome());
                    imvEquipe.setVisibility(View.GONE);
                    imvPerfil.setVisibility(View.VISIBLE);
                    txtNomeBarbeiro.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
/**
 * Loads the logged-in user's record by its id field. The name, phone and image it stores are
 * copied into each Pedidos; a picked user overwrites them.
 */
private void chamaUsuario(){
    FirebaseDatabase.getInstance().getReference("Usuarios").orderByChild("id").equalTo(idUduario).addChildEventListener(new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            
            Usuarios usuarios = snapshot.getValue(Usuarios.class);
            nomeUsuario  = usuarios.getNome();
            // idCliente takes the record's own id field. The query matched that field against
            // idUduario.
            idCliente = usuarios.getId();
            fone = usuarios.getFone();
            imagne = usuarios.getImagen();
            // This sets the label even when the fragment is detached; only the image load checks
            // for a context.
            txtUsuario.setText(usuarios.getNome());
            if(getContext() != null) {
                Glide.with(getContext()).load(imagne).error(R.drawable.imagenperfil).into(imvUsuario);
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    });
}
    /**
     * An order number made from the current time to the second in 24-hour form. For example,
     * 14:30:12 on 5 March 2024 gives "20240305143012".
     */
    private void timeStamp(){
        long time= System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

         numeroPedido=sdf.format(new Date(time));

    }

    /**
     * Day stamp in sortable form. For example, 5 March 2024 gives "20240305".
     */
    private void chamaDataDia(){
        long date= System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        dataDia=sdf.format(new Date(date));

    }




    /**
     * Each chamaClick method registers this fragment on the adapter just created. The loaders call
     * them before setAdapter on every rebuild, because a fresh adapter starts with no listener.
     */
    private void chamaClick() {
        adapter.setRecycleViewOnClickListenerHack2(this);
    }
    private void chamaClick2() {
        servicosAdapterHorizonl.setRecycleViewOnClickListenerHack2(this);
    }
    private void chamaClick4() {
        horarioAdapter.setRecycleViewOnClickListenerHack2(this);
    }

    /**
     * The service list adapter takes the other click interface, through
     * setRecycleViewOnClickListenerHack rather than the Hack2 setter used by the other adapters.
     */
    private void chamaClick3() {
        servicosAdapter.setRecycleViewOnClickListenerHack(this);
    }

    private void chamaClick5() {
        adapterUsuario.setRecycleViewOnClickListenerHack2(this);
    }
}
