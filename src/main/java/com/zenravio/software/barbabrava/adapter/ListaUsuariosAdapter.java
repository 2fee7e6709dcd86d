/*
 * Lists Usuarios in a RecyclerView, each row showing a name, a phone number and a profile image
 * loaded by Glide. onCreateViewHolder inflates the row, and MyHoder caches its three views.
 * onBindViewHolder fills those views from the entry at the bound position, so holders can be
 * reused for any row. A tap on a row is forwarded, with its adapter position, to the listener set
 * through setRecycleViewOnClickListenerHack2.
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
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ListaUsuariosAdapter extends RecyclerView.Adapter<ListaUsuariosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is held by reference, so rows change only after the caller edits it and
     * notifies this adapter.
     */
    List<Usuarios> list;
    /**
     * Null until the setter runs, and taps are ignored until then.
     */
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    public ListaUsuariosAdapter(List<Usuarios> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false keeps the parent's layout params and lets RecyclerView add the row
        // itself.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_usuarios, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Usuarios usuarios = list.get(position);
        holder.nome.setText(usuarios.getNome());
        holder.fone.setText(usuarios.getFone());
        // Glide ties the load to the context's lifecycle and falls back to the error drawable when
        // the image fails to load.
        Glide.with(context).load(usuarios.getImagen()).error(R.drawable.imagenperfil).into(holder.imagen);
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list throws in size() and the catch returns 0. An empty list also gives 0, and a
        // list of 2 gives 2.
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

        TextView nome;
        TextView fone;
        ImageView imagen;

        public MyHoder(View itemView) {
            super(itemView);
            nome = (TextView) itemView.findViewById(R.id.txtLayoutListaUsuariosNome);
            fone = (TextView) itemView.findViewById(R.id.txtLayoutListaUsuariosFone);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutListaUsuarios);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition can be NO_POSITION (-1) for a row being removed or before a
                // pending layout, and the listener receives it unchanged.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
