/*
 * Shows Agendando items in layout_servicos_agendados rows with a service name and a value, bound
 * by position from the caller's list. Each row's MyHoder forwards taps to an optional listener.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Agendando;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

/**
 * Mostra os serviços do carrinho do agendamento (nome do serviço e valor) em uma linha
 * horizontal; o toque passa a posição para o RecycleViewOnClickListenerHack.
 */
public class ServicosAgendadosAdapter extends RecyclerView.Adapter<ServicosAgendadosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Agendando> list;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;

    public ServicosAgendadosAdapter(List<Agendando> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is given only for layout params; attachToRoot is false because RecyclerView adds
        // the row itself.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_servicos_agendados, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Agendando agendando = list.get(position);
        holder.servico.setText(agendando.getServico());
        // String.valueOf on the double valor gives text such as "25.0", without currency
        // formatting.
        holder.valor.setText(String.valueOf(agendando.getValor()));
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // If list is null, size() throws and the catch leaves qtd at 0, so the list shows nothing
        // instead of crashing.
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

        TextView servico;
        TextView valor;

        public MyHoder(View itemView) {
            super(itemView);
            servico = (TextView) itemView.findViewById(R.id.txtLayoutServicosAgendadosServico);
            valor = (TextView) itemView.findViewById(R.id.txtLayoutServicosAgendadosValor);
            // The holder is the click listener, so a tap reports the row's current adapter
            // position rather than the position it was bound with.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored. While a row is leaving, a position of -1
            // (NO_POSITION) can reach the listener.
            if (mRecycleeViewOnClickListenerHack2 != null) {
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
