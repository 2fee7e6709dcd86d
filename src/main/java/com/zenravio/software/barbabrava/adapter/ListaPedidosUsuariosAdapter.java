/*
 * Lists a user's Pedidos in a RecyclerView. Each row shows the barber's name, time, date and the
 * value prefixed with R$, plus the barber's image. MyHoder looks up its views once per inflated
 * row. onBindViewHolder fills those views from the entry at the row's position each time a holder
 * is reused. A tap on a row calls the listener given to setRecycleViewOnClickListenerHack2 with
 * the row's adapter position.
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

public class ListaPedidosUsuariosAdapter extends RecyclerView.Adapter<ListaPedidosUsuariosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Pedidos> list;
    /**
     * Null until setRecycleViewOnClickListenerHack2 runs, and while null a tap on a row has no
     * effect.
     */
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    public ListaPedidosUsuariosAdapter(List<Pedidos> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false keeps the parent's layout params and leaves attaching the row to
        // RecyclerView.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_pedidos_usuaris, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Pedidos pedidos = list.get(position);
        holder.nomeBarbeiro.setText(pedidos.getNomeBarbeiro());
        holder.horario.setText(pedidos.getHorario());
        holder.data.setText(pedidos.getData());
        // The prefix is joined with no space, so a value whose text form is 30 shows as R$30.
        holder.valor.setText("R$"+String.valueOf(pedidos.getValor()));
        // If Glide cannot load the barber image, the error drawable is shown in its place.
        Glide.with(context).load(pedidos.getImagenBarbeiro()).error(R.drawable.imagenperfil).into(holder.imagen);
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list throws in size() and the catch leaves the count at 0. An empty list also
        // gives 0, and a list of 2 gives 2.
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
            nomeBarbeiro = (TextView) itemView.findViewById(R.id.txtLayoutListaPedidosBarbeiro);
            horario = (TextView) itemView.findViewById(R.id.txtLayoutListaPedidosHorario);
            data = (TextView) itemView.findViewById(R.id.txtLayoutListaPedidosData);
            valor = (TextView) itemView.findViewById(R.id.txtLayoutListaPedidosValor);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutListaPedidos);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // The position passed on may be NO_POSITION (-1) when the tapped row is being
                // removed or a layout is pending.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
