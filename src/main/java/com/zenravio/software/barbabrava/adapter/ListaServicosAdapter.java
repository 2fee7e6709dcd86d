/*
 * Lists Servicos in a RecyclerView, each row showing the service name and its value. MyHoder finds
 * both text views once per inflated row. onBindViewHolder fills those views from the entry at the
 * bound position. A tap on a row goes to a RecycleViewOnClickListenerHackServico, set through
 * setRecycleViewOnClickListenerHack, together with the tapped row's adapter position.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHackServico;

import java.util.List;

public class ListaServicosAdapter extends RecyclerView.Adapter<ListaServicosAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Servicos> list;
    /**
     * Null until setRecycleViewOnClickListenerHack is called, and until then a tap on a row does
     * nothing.
     */
    private RecycleViewOnClickListenerHackServico mRecycleeViewOnClickListenerHack;
    Context context;
    public ListaServicosAdapter(List<Servicos> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the parent's layout params apply while RecyclerView attaches the
        // row.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_servicos, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Servicos servicos = list.get(position);
        holder.texto.setText(servicos.getServico());
        // String.valueOf gives plain text. An int passed straight to setText would be treated as a
        // string resource id.
        holder.valor.setText(String.valueOf(servicos.getValor()));
    }

    public void setRecycleViewOnClickListenerHack(RecycleViewOnClickListenerHackServico r) {
        mRecycleeViewOnClickListenerHack = r;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, which is caught, so the count is 0. An empty list gives
        // 0, and a list of 6 gives 6.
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
        TextView valor;
        public MyHoder(View itemView) {
            super(itemView);
            texto = (TextView) itemView.findViewById(R.id.txtLayoutListaServiso);
            valor = (TextView) itemView.findViewById(R.id.txtLayoutListaServicosValor);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack != null) {
                // The position can be NO_POSITION (-1) if the row is being removed or the data
                // changed before the next layout.
                mRecycleeViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
