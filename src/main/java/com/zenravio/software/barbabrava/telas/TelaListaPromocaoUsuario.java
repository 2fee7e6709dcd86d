/*
 * Lets staff finish promotion coupons earned by users. chamaLista keeps a live list of
 * PromocaoEfetuada entries whose status is "espera" or "Aniversario". Tapping one looks up the
 * owning user in Usuarios and opens a dialog with the user's name, photo and a WhatsApp link.
 * Confirming sets the coupon to "Realizado", which drops it from the live list, and a birthday
 * coupon also writes mesAniver to the user. chamaMes fills mesAniver in onCreate, each tap sets
 * idUsuario before any confirmation can run, and onDestroy detaches both listeners.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaPromocaoUsuarioAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.PromocaoEfetuada;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TelaListaPromocaoUsuario extends AppCompatActivity implements RecycleViewOnClickListenerHack {


    /**
     * Holds only the coupons that pass the status filter, so adapter positions index this list and
     * not the raw node.
     */
    private List<PromocaoEfetuada> imgList;
    private ListaPromocaoUsuarioAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler;
    private Toolbar toolbar;
    /**
     * Owner of the most recently tapped coupon; the birthday branch of caixaComfirma writes under
     * this user.
     */
    private String idUsuario;
    /**
     * The detail dialog, kept so a confirmed "Sim" can close it.
     */
    private Dialog dialog;
    /**
     * Year-and-month text written to a user's "aniversario" field when a birthday coupon is
     * finished.
     */
    private String mesAniver;
    /**
     * The confirmation dialog, kept so the "Não" button can dismiss it.
     */
    private AlertDialog alerta;
    private DatabaseReference referencia;
    private ValueEventListener ouvinte;
    /**
     * The user lookup of the last tap and its listener, kept so the next tap and onDestroy can
     * remove them.
     */
    private Query consultaUsuario;
    private ChildEventListener ouvinteUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_lista_promocao_usuario);

        recycler = (RecyclerView)findViewById(R.id.rcvTelaListaPromocaoUsuario);
        toolbar= (Toolbar)findViewById(R.id.toolbarTelaListaPromocaoUsuario);
        setSupportActionBar(toolbar);
        setTitle("Promoções por usuario");
        imgList = new ArrayList<PromocaoEfetuada>();

        chamaLista();
        chamaMes();

    }



    private void chamaLista(){

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        referencia = FirebaseDatabase.getInstance().getReference("PromocaoEfetuada");
        ouvinte = referencia
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        imgList.clear();
                        for (DataSnapshot dados: dataSnapshot.getChildren()){
                            PromocaoEfetuada promocaoEfetuada = dados.getValue(PromocaoEfetuada.class);
                            // The comparison is case-sensitive: only exactly "espera" or
                            // "Aniversario" is listed, so a coupon set to "Realizado" disappears
                            // on the next update.
                            if (promocaoEfetuada.getStatus().equals("espera") || promocaoEfetuada.getStatus().equals("Aniversario"))
                                imgList.add(promocaoEfetuada);

                        }

                        if (TelaListaPromocaoUsuario.this != null){
                            adapter = new ListaPromocaoUsuarioAdapter(imgList, TelaListaPromocaoUsuario.this);
                            recycler.setLayoutManager(linearLayoutManager);
                            chamaClick();
                            recycler.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    /**
     * id and status are passed on unchanged to the confirmation, and numero becomes the phone part
     * of the WhatsApp link.
     */
    private void caixaFinalizar(String premio, String promocao, String nome, String imagem, String numero, String id, String status){

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_caixa_promocao_usuario);
        dialog.setTitle("Lista de ususarios");


        Button btnFinalizar = (Button)dialog.findViewById(R.id.btnLayoutCaixaPromocaoUsuarioFinalizar);
        TextView txtNome = (TextView)dialog.findViewById(R.id.txtLayoutCaixaPromocaoUsuarioNome);
        TextView txtPromocao = (TextView)dialog.findViewById(R.id.txtLayoutCaixaPromocaoUsuarioPromocao);
        TextView txtPremio = (TextView)dialog.findViewById(R.id.txtLayoutCaixaPromocaoUsuarioPremio);
        ImageView imvPerfil = (ImageView)dialog.findViewById(R.id.imvLayoutCaixaPromocaoUsuarioPerfil);
        ImageView imvWhats = (ImageView)dialog.findViewById(R.id.imvLayoutCaixaPromocaoUsuarioWhats);

        txtNome.setText(nome);
        txtPremio.setText(premio);
        txtPromocao.setText(promocao);
        // If the user's image cannot be loaded, the default profile drawable is shown instead.
        Glide.with(TelaListaPromocaoUsuario.this)
                .load(imagem).error(R.drawable.imagenperfil)
                .into(imvPerfil);


        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishing needs a second confirmation, and the detail dialog stays open until
                // "Sim" is chosen.
                caixaComfirma(id, status);

            }
        });

        imvWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can open the link, startActivity throws and the toast is shown
                    // instead of the screen crashing.
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?l=pt_pt&phone=55"+numero);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(TelaListaPromocaoUsuario.this, "WhatsApp não informado!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }


    private void caixaComfirma(final String key, final String statuspro){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Finalizar o cupom!!!");
        // Not cancelable, so the dialog closes only through "Sim" or "Não".
        builder.setCancelable(false);
        builder.setMessage("Tem certeza que quer finalizar???");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A birthday coupon also stores mesAniver on the user in idUsuario, which was set
                // by the tap that opened this dialog.
                if (statuspro.equals("Aniversario")){
                    DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                    firebase.child("PromocaoEfetuada").child(key).child("status").setValue("Realizado");
                    firebase.child("Usuarios").child(idUsuario).child("aniversario").setValue(mesAniver);
                    dialog.dismiss();
                }else {
                    // The status write triggers the PromocaoEfetuada listener, and the coupon no
                    // longer passes the filter, so it leaves the list.
                    ConfiguracaoFirebase.getFirebase()
                            .child("PromocaoEfetuada")
                            .child(key)
                            .child("status")
                            .setValue("Realizado");
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alerta.dismiss();
            }
        });

        alerta = builder.create();
        alerta.show();

    }




    private void chamaMes(){

        // Calendar.MONTH is zero-based, hence the increment below. For example, month index 2 in
        // year Y gives month 3 and year Y+1, so mesAniver becomes Y+1 followed by "03".
        Calendar calendar = Calendar.getInstance();
        int mes = calendar.get(Calendar.MONTH);
        int ano = calendar.get(Calendar.YEAR);
        mes++;
        ano++;

        // Months 1 to 9 get a leading zero so the month part always has two digits; month 12 gives
        // Y+1 followed by "12".
        if (mes < 10){
            mesAniver = "" + ano + "0" + mes;
        }else {
            mesAniver = "" + ano  + mes;
        }

    }



    @Override
    public void onClickListener(View view, int position) {


        // Stored before the lookup because caixaComfirma reads this field when a birthday coupon
        // is confirmed.
        idUsuario = imgList.get(position).getIdUsuario();
        // The tapped entry, kept for the lookup's answer even if imgList is rebuilt meanwhile.
        final PromocaoEfetuada promocao = imgList.get(position);

        // A child listener fires once for each matching user; the previous tap's one is removed
        // first, so only the last tap opens a dialog.
        if (ouvinteUsuario != null) {
            consultaUsuario.removeEventListener(ouvinteUsuario);
        }
        // Finds the users whose "id" equals the coupon's user id; the listener fires once for each
        // match already present.
        consultaUsuario = FirebaseDatabase.getInstance().getReference().child("Usuarios")
                .orderByChild("id")
                .equalTo(imgList.get(position).getIdUsuario());
        ouvinteUsuario = consultaUsuario
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // The dialog combines the user's name, photo and WhatsApp number with the
                        // premium, name, id and status of the coupon kept from the tap.
                        Usuarios usuario = dataSnapshot.getValue(Usuarios.class);
                        caixaFinalizar(promocao.getDescricaoPremio(), promocao.getNomePromocao(),
                                usuario.getNome(), usuario.getImagen(), usuario.getWhats(), promocao.getId(), promocao.getStatus());

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    private void chamaClick(){
        adapter.setRecycleViewOnClickListenerHack2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        referencia.removeEventListener(ouvinte);
        // The user lookup exists only after at least one tap, hence the null check.
        if (ouvinteUsuario != null) {
            consultaUsuario.removeEventListener(ouvinteUsuario);
        }
    }
}
