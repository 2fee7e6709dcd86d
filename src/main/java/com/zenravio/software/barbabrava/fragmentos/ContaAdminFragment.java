/*
 * Shows the admin account screen: a cover image loaded from the shop profile, plus text links that
 * each open a management activity, swap in the promotion-creation fragment, or log out. chamaCapa,
 * called from onCreateView, attaches a child listener to PerfilBarbearia and keeps it in
 * ouvinteCapa. onDestroyView removes that same listener, so it relies on onCreateView having run
 * first. Logout empties the auto-login preferences that the sign-up screen fills and replaces the
 * home frame with the login fragment.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.PerfilBarbearia;
import com.zenravio.software.barbabrava.telas.TelaCadastrarBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaCadastrarServico;
import com.zenravio.software.barbabrava.telas.TelaEditarPerfilBarbearia;
import com.zenravio.software.barbabrava.telas.TelaListaPedidos;
import com.zenravio.software.barbabrava.telas.TelaListaPromocaoUsuario;
import com.zenravio.software.barbabrava.telas.TelaListaUsuarios;
import com.zenravio.software.barbabrava.telas.TelaRelatorios;

public class ContaAdminFragment extends Fragment {

    /**
     * Each of these is bound in onCreateView and used only as a clickable link.
     */
    private TextView txtServicos, txtBarbeiro, txtSair, txtListaPedidos, txtListaUsuarios,
            txtPromocao, txtListaPromocao, txtRelatorios, txtEditarPerfil;
    private ImageView imageView;
    private String mesAniver;
    /**
     * Listener returned by addChildEventListener, kept so onDestroyView can detach exactly this
     * instance from the PerfilBarbearia reference; null until chamaCapa runs.
     */
    private ChildEventListener ouvinteCapa;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conta_admin, container, false);

        txtServicos = view.findViewById(R.id.txtTelaContoAdminServicos);
        txtBarbeiro = view.findViewById(R.id.txtTelaContaAdminCadBarbeiro);
        txtSair = view.findViewById(R.id.txtTelaContaAdminCadSair);
        txtListaPedidos = view.findViewById(R.id.txtTelaContaAdminCadListaPedidos);
        txtListaUsuarios = view.findViewById(R.id.txtTelaContoAdminListaUsuario);
        txtPromocao = view.findViewById(R.id.txtTelaContoAdminCriarPromocao);
        txtListaPromocao = view.findViewById(R.id.txtTelaContoAdminListaPromocaoUsuario);
        txtRelatorios = view.findViewById(R.id.txtTelaContoAdminRelatorios);
        txtEditarPerfil = view.findViewById(R.id.txtTelaContaAdminEditarPerfil);
        //Imagem de capa
        imageView = view.findViewById(R.id.imvFragmentoContaAdminCapa);

        //Metodo pra atualizar a imagem
        chamaCapa();

        //Ouvir
        //Abrir tela para gerenciar serviços
        txtServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every link that starts an activity opens it on top of this fragment, so back
                // returns here; only promotion creation and logout replace the fragment itself.
                Intent intent = new Intent(getContext(), TelaCadastrarServico.class);
                startActivity(intent);
            }
        });

        //Abrir tela para gerenciar os barbeiros
        txtBarbeiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaCadastrarBarbeiro.class);
                startActivity(intent);
            }
        });

        //Abrir tela com a lista de usuarios cadastrados
        txtListaUsuarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaListaUsuarios.class);
                startActivity(intent);
            }
        });

        //Abrir a tela para editar o perfil
        txtEditarPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaEditarPerfilBarbearia.class);
                startActivity(intent);
            }
        });

        //Acessar a tela com a lista de pedidos
        txtListaPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaListaPedidos.class);
                startActivity(intent);
            }
        });

        //Acessar a tela com a lista de promoções
        txtListaPromocao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaListaPromocaoUsuario.class);
                startActivity(intent);
            }
        });

        //Acessar a tela aonde fica os relatorios
        txtRelatorios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TelaRelatorios.class);
                startActivity(intent);
            }
        });

        //Abrir o fragment que cria as promoções
        txtPromocao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CriarPromocaoFragment criarPromocaoFragment = new CriarPromocaoFragment();
                // Puts the promotion fragment into frameHome under the same "Primeiro" tag used by
                // the other screens; no back-stack entry is added, so this admin screen is
                // replaced, not stacked.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameHome, criarPromocaoFragment, "Primeiro");
                fragmentTransaction.commit();
            }
        });

        //Botão de sair
        txtSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Deslogar o usuario
                SharedPreferences preferences = getActivity().getSharedPreferences(
                        "INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE
                );
                SharedPreferences.Editor editor = preferences.edit();
                // clear removes every key in the file, including the login, permicao and id
                // written at sign-up, so no stored login remains.
                editor.clear();
                // commit is synchronous, so the preferences are already empty when the login
                // fragment is shown.
                editor.commit();
                Toast.makeText(getContext(), "Você saiu!", Toast.LENGTH_LONG).show();
                //Inicia o fragment
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Swaps the login fragment into the same frame, again without a back-stack entry.
                fragmentTransaction.replace(R.id.frameHome, loginFragment, "Primeiro");
                fragmentTransaction.commit();
            }
        });
        //Fim Ouvir

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //A capa é ouvida só enquanto a tela existe; onCreateView volta a ouvi-la
        FirebaseDatabase.getInstance().getReference("PerfilBarbearia").removeEventListener(ouvinteCapa);
    }

    private void chamaCapa() {
        //Metodo que ouve o nó do perfil da barbearia e carrega a imagem de capa
        DatabaseReference firebase = FirebaseDatabase.getInstance().getReference("PerfilBarbearia");
        // Each existing child of PerfilBarbearia fires onChildAdded once when the listener
        // attaches, and each new child fires it later; every call loads into the same ImageView,
        // so the last one handled is what shows.
        ouvinteCapa = firebase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //Ouvir valor
                PerfilBarbearia barbearia = dataSnapshot.getValue(PerfilBarbearia.class);

                // The callback can arrive after the fragment has left its activity; this skips
                // loading then, when getContext() would give Glide no context.
                if (getActivity() != null) {
                    // Loads the profile's cover image into the view; if the load fails, Glide
                    // shows the insert-image icon instead.
                    Glide.with(getContext())
                            .load(barbearia.getImagemCapas())
                            .error(R.drawable.iconinseririmagen)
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
}
