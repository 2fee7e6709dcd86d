/*
 * Shows a list of AgendamentoHorario as rows holding one text each, the value from getHorario.
 * onCreateViewHolder inflates layout_horarios_agendamento and onBindViewHolder writes the text for
 * a position. A tap on a row hands its position to the listener set through
 * setRecycleViewOnClickListenerHack2, which can use it to index the same list.
 */
package com.zenravio.software.barbabrava.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class HorarioAdapter extends RecyclerView.Adapter<HorarioAdapter.MyHoder> {

    List<AgendamentoHorario> list;
    Context context;
    private LayoutInflater mLayoutInflater;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;


    /**
     * Keeps the caller's list itself, not a copy, so later changes show after the adapter is
     * notified.
     */
    public HorarioAdapter(List<AgendamentoHorario> l,Context c){
        list=l;
        context=c;
        mLayoutInflater =(LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }




    //CRIA A VIEW PELA ONDE SERÁ APRESENTADO DADOS
    @Override
    public HorarioAdapter.MyHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_horarios_agendamento,viewGroup,false);
        HorarioAdapter.MyHoder myHoder = new HorarioAdapter.MyHoder(view);
        return myHoder;
    }

    //INSERE DADOS NA VIEW
    @Override
    public void onBindViewHolder(HorarioAdapter.MyHoder holder, int i) {
        // Assumes i is within the list; RecyclerView only asks for positions below getItemCount.
        AgendamentoHorario horario = list.get(i);
        holder.texto.setText(horario.getHorario());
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
            texto = (TextView) itemView.findViewById(R.id.layoutAgendamentoHorarioText);
        }

        @Override
        public void onClick(View view) {
            if(mRecycleeViewOnClickListenerHack2!=null){
                // Forwards the view and current adapter position; nothing happens while no
                // listener is set.
                mRecycleeViewOnClickListenerHack2.onClickListener(view,getAdapterPosition());
            }
        }
    }
}
