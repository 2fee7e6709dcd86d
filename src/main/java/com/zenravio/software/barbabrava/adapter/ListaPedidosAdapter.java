/*
 * Lists Pedidos in a RecyclerView. Each row shows the client name, barber name, time, date, phone
 * and value, plus an image loaded by Glide. onCreateViewHolder inflates a row, and MyHoder finds
 * its seven child views once. onBindViewHolder copies the entry at the given position into those
 * views, so holders can be reused for any row. A tap on a row goes to the
 * RecycleViewOnClickListenerHack set through setRecycleViewOnClickListenerHack2, with the row's
 * adapter position.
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
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ListaPedidosAdapter extends RecyclerView.Adapter<ListaPedidosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list itself, not a copy. After the caller changes it, a notify call on
     * this adapter is needed before the rows update.
     */
    List<Pedidos> list;
    /**
     * Stays null until the setter is called, and taps are ignored until then.
     */
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    public ListaPedidosAdapter(List<Pedidos> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView adds the
        // row itself.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_pedidos, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Pedidos pedidos = list.get(position);
        holder.texto.setText(pedidos.getNome());
        holder.nomeBarbeiro.setText(pedidos.getNomeBarbeiro());
        holder.horario.setText(pedidos.getHorario());
        holder.data.setText(pedidos.getData());
        holder.fone.setText(pedidos.getFone());
        // String.valueOf turns the value into text. Passing an int straight to setText would make
        // TextView look it up as a string resource id instead.
        holder.valor.setText(String.valueOf(pedidos.getValor()));
        // The placeholder drawable is shown while the image is still loading.
        Glide.with(context).load(pedidos.getImagen()).placeholder(R.drawable.imagenperfil).into(holder.imagen);
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list throws inside size(), which is caught, giving 0. An empty list gives 0, and
        // a list of 5 gives 5.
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
        TextView nomeBarbeiro;
        TextView horario;
        TextView data;
        TextView fone;
        TextView valor;
        ImageView imagen;

        public MyHoder(View itemView) {
            super(itemView);
            texto = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeUsuario);
            nomeBarbeiro = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeBarbeiro);
            horario = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeHorario);
            data = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeData);
            fone = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeFone);
            valor = (TextView) itemView.findViewById(R.id.laoytListaPedidosNomeValor);

            imagen = (ImageView) itemView.findViewById(R.id.imvlaoytListaPedidosNomeUsuarioImagen);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition returns NO_POSITION (-1) if the row is being removed or the
                // data changed before the next layout, so the listener can receive -1.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
