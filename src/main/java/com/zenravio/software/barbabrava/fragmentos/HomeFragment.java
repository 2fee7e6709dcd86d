/*
 * Builds the home screen from three realtime database reads: a child listener on PerfilBarbearia
 * loads the cover image, while value listeners on Barbeiros and Publicacoes rebuild their lists
 * and adapters every time those nodes change. The logged-in id is read from SharedPreferences once
 * per view creation. That id is kept in a field for the comment check and copied into
 * IDUsuario.id. Taps on list items open other screens through intents that carry ids or image
 * values from the same lists the adapters show. Every callback checks getActivity() first, so
 * views and context are touched only while the fragment is attached.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.FaceHairAdapter;
import com.zenravio.software.barbabrava.adapter.ListaBarbeiroAdapter;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.PerfilBarbearia;
import com.zenravio.software.barbabrava.entidades.Publicacoes;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;
import com.zenravio.software.barbabrava.telas.Foto;
import com.zenravio.software.barbabrava.telas.TelaComentarios;
import com.zenravio.software.barbabrava.telas.TelaListaPromocao;
import com.zenravio.software.barbabrava.telas.TelaPerfilBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaSobreBarbearia;
import com.zenravio.software.barbabrava.universais.IDUsuario;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela inicial: capa da barbearia, lista de barbeiros, publicações de todos os barbeiros
 * (mais novas primeiro) e os acessos às promoções e ao sobre.
 */
public class HomeFragment extends Fragment {

    /**
     * Cover image; chamaCapa fills it through Glide whenever a PerfilBarbearia child arrives.
     */
    private ImageView imageView;
    private TextView txtPromocoes, txtSobre;
    private RecyclerView recyclerBarbeiros, recyclerPublicacoes;
    private ListaBarbeiroAdapter adapterBarbeiros;
    private FaceHairAdapter adapterPublicacoes;
    /**
     * Shared by the value listener that refills it and the click handler that indexes it by
     * position. It is cleared and refilled in place, so position n in the adapter is always
     * element n here.
     */
    private List<Barbeiros> listaBarbeiros;
    private List<Publicacoes> listaPublicacoes;
    /**
     * Null when no login is saved; the publication click handler checks it before opening
     * comments.
     */
    private String idUduario;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        imageView = view.findViewById(R.id.imvFragmentoHomeCapa);
        txtPromocoes = view.findViewById(R.id.txtFragmentoHomePromocoes);
        txtSobre = view.findViewById(R.id.txtFragmentoHomeSobre);
        recyclerBarbeiros = view.findViewById(R.id.rcvFragmentoHomeBarbeiros);
        recyclerPublicacoes = view.findViewById(R.id.rcvFragmentoHomePublicacoes);

        //Usuario logado (null quando ninguem esta logado), usado pelos likes dos adapters
        SharedPreferences preferences = getActivity().getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
        idUduario = preferences.getString("id", null);
        // Assigned even when the value is null, so an id left over from an earlier login is
        // replaced by null once nobody is logged in.
        IDUsuario.id = idUduario;

        // Both lists must exist before the chama* calls register listeners, because the callbacks
        // clear and fill them.
        listaBarbeiros = new ArrayList<>();
        listaPublicacoes = new ArrayList<>();

        // The three reads are registered in this order, but their callbacks arrive asynchronously
        // and in no guaranteed order.
        chamaCapa();
        chamaBarbeiros();
        chamaPublicacoes();

        //Abrir a lista de promoções
        txtPromocoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaListaPromocao.class);
                startActivity(intent);
            }
        });

        //Abrir a tela sobre a barbearia
        txtSobre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaSobreBarbearia.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * onChildAdded fires once for each existing child of PerfilBarbearia and again for each child
     * added later. Each child is read as a PerfilBarbearia and loaded into the same ImageView, so
     * with several children the last request to finish is the one shown. Edits and removals are
     * not handled and reach the screen only when the view is created again.
     */
    private void chamaCapa() {
        //Metodo que ouve o nó do perfil da barbearia e carrega a imagem de capa
        DatabaseReference firebase = FirebaseDatabase.getInstance().getReference("PerfilBarbearia");
        firebase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                PerfilBarbearia barbearia = dataSnapshot.getValue(PerfilBarbearia.class);

                if (getActivity() != null) {
                    // When the image value is empty or fails to load, Glide shows the local banner
                    // drawable instead.
                    Glide.with(getContext())
                            .load(barbearia.getImagemCapas())
                            .error(R.drawable.barbabravabanner)
                            .into(imageView);
                }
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

    private void chamaBarbeiros() {
        FirebaseDatabase.getInstance().getReference("Barbeiros").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A value event delivers the whole node every time, so the list is emptied first;
                // otherwise each change would append a second copy of every barber.
                listaBarbeiros.clear();
                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                    Barbeiros barbeiro = dados.getValue(Barbeiros.class);
                    listaBarbeiros.add(barbeiro);
                }
                if (getActivity() != null) {
                    // A new adapter and layout manager are set on every change instead of
                    // notifying the old adapter, so the horizontal list is redrawn from scratch.
                    adapterBarbeiros = new ListaBarbeiroAdapter(listaBarbeiros, getContext());
                    recyclerBarbeiros.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    //Abrir o perfil do barbeiro tocado
                    adapterBarbeiros.setRecycleViewOnClickListenerHack2(new RecycleViewOnClickListenerHack() {
                        @Override
                        public void onClickListener(View view, int position) {
                            Intent intent = new Intent(getContext(), TelaPerfilBarbeiro.class);
                            // position refers to listaBarbeiros, the same list given to the
                            // adapter, so the id sent matches the tapped card.
                            intent.putExtra("id", listaBarbeiros.get(position).getId());
                            startActivity(intent);
                        }
                    });
                    recyclerBarbeiros.setAdapter(adapterBarbeiros);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void chamaPublicacoes() {
        FirebaseDatabase.getInstance().getReference("Publicacoes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared for the same reason as the barber list: each event carries the full
                // Publicacoes node.
                listaPublicacoes.clear();
                // Children arrive in key order and each one is inserted at index 0, which reverses
                // them; keys k1, k2, k3 end up as [k3, k2, k1].
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    Publicacoes publicacao = post.getValue(Publicacoes.class);
                    //As chaves seguem a ordem de criação: a mais nova vai para o topo
                    listaPublicacoes.add(0, publicacao);
                }
                if (getActivity() != null) {
                    adapterPublicacoes = new FaceHairAdapter(listaPublicacoes, getContext());
                    recyclerPublicacoes.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapterPublicacoes.setRecycleViewOnClickListenerHack2(new RecycleViewOnClickListenerHack() {
                        @Override
                        public void onClickListener(View view, int position) {
                            // Only these two views lead to comments; a tap on any other view of
                            // the item opens the photo.
                            if (view.getId() == R.id.txtLayoutFaceHairVerComentarios || view.getId() == R.id.imvLayoutFaceHairComentarios) {
                                //Comentarios só para quem esta logado
                                if (idUduario != null) {
                                    // TelaComentarios reads the publication id back from the
                                    // "numero" extra with getSerializableExtra.
                                    Intent intent = new Intent(getContext(), TelaComentarios.class);
                                    intent.putExtra("numero", listaPublicacoes.get(position).getId());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), "Faça seu Cadastro!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                //Abrir a foto em tela cheia
                                Intent intent = new Intent(getContext(), Foto.class);
                                // The image value of the tapped publication goes to Foto under the
                                // key "imagen".
                                intent.putExtra("imagen", listaPublicacoes.get(position).getImagen());
                                startActivity(intent);
                            }
                        }
                    });
                    recyclerPublicacoes.setAdapter(adapterPublicacoes);
                }
            }

            // On a cancelled read nothing is shown, and the list keeps whatever it held before.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
