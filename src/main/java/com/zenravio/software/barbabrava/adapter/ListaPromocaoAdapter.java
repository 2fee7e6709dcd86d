/*
 * Shows Promocao entries in a RecyclerView, one row per promotion with its name and image.
 * onCreateViewHolder inflates the row layout, and MyHoder keeps the name and image views.
 * onBindViewHolder fills those views from the entry at the bound position. A tap on a row reaches
 * the listener set by setRecycleViewOnClickListenerHack2, along with the adapter position.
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
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ListaPromocaoAdapter extends RecyclerView.Adapter<ListaPromocaoAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Promocao> list;
    /**
     * Null until the setter is called, and taps are ignored while it is null.
     */
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    public ListaPromocaoAdapter(List<Promocao> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the parent's layout params size the row while RecyclerView
        // attaches it.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_promocoes, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Promocao promocao = list.get(position);
        holder.texto.setText(promocao.getNome());
        // Glide ties the load to the context's lifecycle and shows the error drawable when the
        // image cannot be loaded.
        Glide.with(context).load(promocao.getImagen()).error(R.drawable.imagenperfil).into(holder.imagen);

    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, which is caught, so the count is 0. An empty list also
        // gives 0, and a list of 4 gives 4.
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
        ImageView imagen;

        public MyHoder(View itemView) {
            super(itemView);
            texto = (TextView) itemView.findViewById(R.id.txtLayoutListaPromocoesNome);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutListaPromocoesFoto);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition can be NO_POSITION (-1) during removal or before a pending
                // layout, and that value is passed on as is.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
