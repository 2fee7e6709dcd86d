/*
 * Shows a list of AgendamentoData as rows holding one text each, the value from getData.
 * onCreateViewHolder inflates layout_data_agendamento and onBindViewHolder writes the text for a
 * position. A tap on a row is passed, with its position, to the listener set through
 * setRecycleViewOnClickListenerHack2, if any.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.AgendamentoData;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyHoder> {

    List<AgendamentoData> list;
    Context context;
    private LayoutInflater mLayoutInflater;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;


    /**
     * Keeps the caller's list itself, not a copy; the Context is used for inflation and the
     * inflater.
     */
    public DataAdapter(List<AgendamentoData> l,Context c){
        list=l;
        context=c;
        mLayoutInflater =(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }




    //CRIA A VIEW PELA ONDE SERÁ APRESENTADO DADOS
    @Override
    public DataAdapter.MyHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_data_agendamento,viewGroup,false);
        DataAdapter.MyHoder myHoder = new DataAdapter.MyHoder(view);
        return myHoder;
    }

    //INSERE DADOS NA VIEW
    @Override
    public void onBindViewHolder(DataAdapter.MyHoder holder, int i) {
        AgendamentoData d = list.get(i);
        holder.texto.setText(d.getData());
    }


    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r){
        mRecycleeViewOnClickListenerHack2=r;
    }

    @Override
    public int getItemCount() {
        // Yields 0 when the list is empty or when list.size() throws, as with a null list.
        int count = 0;
        try {
            if (list.size() != 0) {
                count = list.size();
            }
        } catch (Exception e) {

        }
        return count;
    }
    //CLASSE PARA FAZER BINDER NA VEW
    class MyHoder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView texto;
        public  MyHoder(View itemView){
            super(itemView);
            // Taps anywhere on the row reach onClick below.
            itemView.setOnClickListener(this);
            texto = (TextView) itemView.findViewById(R.id.layoutDataText);
        }

        @Override
        public void onClick(View view) {
            if(mRecycleeViewOnClickListenerHack2!=null){
                // Passes the tapped view and the current adapter position; nothing happens while
                // no listener is set.
                mRecycleeViewOnClickListenerHack2.onClickListener(view,getAdapterPosition());
            }
        }
    }
}
