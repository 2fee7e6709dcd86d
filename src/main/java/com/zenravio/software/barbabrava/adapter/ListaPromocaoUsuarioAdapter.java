/*
 * Lists PromocaoEfetuada entries in a RecyclerView, showing the promotion name from the entry and
 * the user's name and picture read from the Firebase Realtime Database. onBindViewHolder sets the
 * promotion text at once and then calls pegaUsuario. pegaUsuario queries the Usuarios node for
 * children whose id field equals the entry's user id, and fills the row when a match arrives. Each
 * holder keeps one live query listener at a time and swaps it on every bind. A tap on a row goes
 * to the listener given to setRecycleViewOnClickListenerHack2 with the adapter position.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.PromocaoEfetuada;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ListaPromocaoUsuarioAdapter extends RecyclerView.Adapter<ListaPromocaoUsuarioAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is kept by reference, so a notify call is needed after the caller changes
     * it.
     */
    List<PromocaoEfetuada> list;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    private boolean processoComentario;

    public ListaPromocaoUsuarioAdapter(List<PromocaoEfetuada> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false keeps the parent's layout params and leaves attaching the row to
        // RecyclerView.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_promocoes_usuarios, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(final MyHoder holder, int position) {
        final PromocaoEfetuada promocaoEfetuada = list.get(position);
        holder.promocao.setText(promocaoEfetuada.getNomePromocao());
        // Each bind removes the holder's earlier listener, so a recycled holder shows only the
        // user of its current row.
        holder.pegaUsuario(promocaoEfetuada.getIdUsuario());
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list throws inside size() and is caught, giving 0. An empty list gives 0, and a
        // list of 3 gives 3.
        int qtd = 0;
        try {
            if (list.size() != 0) {
                qtd = list.size();
            }
        } catch (Exception ex) {

        }
        return qtd;
    }

    class MyHoder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView texto;
        TextView promocao;

        ImageView imagen;
        ImageView whats;
        // The query of the user this row shows now and its listener, removed on the next bind.
        private Query consulta;
        private ChildEventListener ouvinte;

        public MyHoder(View itemView) {
            super(itemView);
            texto = (TextView) itemView.findViewById(R.id.txtListaPromocoesUsuarioNome);
            promocao = (TextView) itemView.findViewById(R.id.txtListaPromocoesUsuarioPromocao);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutListaPromocoesUsuarioPerfil);
            itemView.setOnClickListener(this);
        }

        /**
         * The lookup matches the stored id field through orderByChild and equalTo rather than the
         * child key. Its results arrive later, on the main thread, through the listener added
         * below.
         */
        public void pegaUsuario(String idUsuario) {
            DatabaseReference firebase = FirebaseDatabase.getInstance().getReference()
                    .child("Usuarios");

            processoComentario = true;
            Query query = firebase.orderByChild("id").equalTo(idUsuario);
            // The old listener must be removed from the query it was added to, which is why
            // consulta is kept beside ouvinte. On a holder's first bind, ouvinte is null and
            // nothing is removed.
            if (ouvinte != null) {
                consulta.removeEventListener(ouvinte);
            }
            consulta = query;
            // addChildEventListener returns the listener it was given, so ouvinte is the object
            // later passed to removeEventListener. onChildAdded fires once for each user already
            // matching and again for any that match later.
            ouvinte = query.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    // Until this runs, the name and picture views keep what they showed before. If
                    // several users match, each call overwrites the row, so the last one delivered
                    // is shown.
                    Usuarios usuarios = dataSnapshot.getValue(Usuarios.class);
                    texto.setText(usuarios.getNome());
                    // Glide shows the error drawable when the user's image cannot be loaded.
                    Glide.with(context).load(usuarios.getImagen()).error(R.drawable.imagenperfil).into(imagen);
                }

                // Changes, removals, moves and cancellation are all ignored, so the row keeps the
                // data from the last onChildAdded.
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

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition may be NO_POSITION (-1) while the row is being removed or a
                // layout is pending.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
