/*
 * Turns a list of Pedidos into report rows. onCreateViewHolder inflates layout_relatorio_servicos,
 * MyHoder looks up the four TextViews once, and onBindViewHolder fills them from the Pedidos at
 * that position. The caller's list is kept by reference, not copied, so each row shows whatever
 * that list holds when it is bound. A tap goes from the row view to MyHoder.onClick and then to
 * the listener set with setRecycleViewOnClickListenerHack2. With no listener set, taps do nothing.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

/**
 * Mostra os pedidos dos relatórios de faturamento e do detalhe do usuario (cliente, data,
 * horário e valor); o toque passa a posição para o RecycleViewOnClickListenerHack.
 */
public class RelatorioServicosAdapter extends RecyclerView.Adapter<RelatorioServicosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Pedidos> list;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;

    public RelatorioServicosAdapter(List<Pedidos> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it, since RecyclerView attaches rows itself.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_relatorio_servicos, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Pedidos pedidos = list.get(position);
        holder.cliente.setText(pedidos.getNome());
        holder.data.setText(pedidos.getData());
        holder.horario.setText(pedidos.getHorario());
        // valor is a double, so String.valueOf prints it raw: 35.0 shows as "35.0", with no
        // currency symbol and no fixed decimals.
        holder.valor.setText(String.valueOf(pedidos.getValor()));
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list makes list.size() throw, and the catch turns that into a count of 0, so an
        // adapter built before its data exists shows an empty list.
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

        TextView cliente;
        TextView data;
        TextView horario;
        TextView valor;

        public MyHoder(View itemView) {
            super(itemView);
            cliente = (TextView) itemView.findViewById(R.id.txtLayoutRelatorioServicosCliente);
            data = (TextView) itemView.findViewById(R.id.txtLayoutRelatorioServicosData);
            horario = (TextView) itemView.findViewById(R.id.txtLayoutRelatorioServicosHorario);
            valor = (TextView) itemView.findViewById(R.id.txtLayoutRelatorioServicosValor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed, and that value is passed on unchanged.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
