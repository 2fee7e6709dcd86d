/*
 * Shows a list of Barbeiros in a RecyclerView, one row per entry, with the name, the specialty and
 * a photo loaded by Glide. RecyclerView asks onCreateViewHolder for a row view, and MyHoder looks
 * up the row's child views once. onBindViewHolder then fills those views from the entry at the
 * row's position, so one holder can be reused for any row. A tap on a row goes to the
 * RecycleViewOnClickListenerHack set through the setter, along with the row's adapter position.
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
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ListaBarbeiroAdapter extends RecyclerView.Adapter<ListaBarbeiroAdapter.MyHoder> {

    private LayoutInflater mLayoutInflater;
    List<Barbeiros> list;
    /**
     * Null until setRecycleViewOnClickListenerHack2 is called, and until then a tap on a row does
     * nothing.
     */
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;
    Context context;
    public ListaBarbeiroAdapter(List<Barbeiros> list, Context cxt) {
        this.list = list;
        this.context = cxt;
        // The inflater is fetched once from the given context, so a null context fails here at
        // construction.
        mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the parent's layout params size the row while
        // RecyclerView attaches the view itself.
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_lista_barbeiros, parent, false);
        MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    @Override
    public void onBindViewHolder(MyHoder holder, int position) {
        Barbeiros barbeiros = list.get(position);
        holder.texto.setText(barbeiros.getNome());
        holder.especialidade.setText(barbeiros.getEspecialidade());
        // Glide.with(context) ties the load to the context's lifecycle, and binding a reused
        // holder starts a new load into the same ImageView.
        Glide.with(context).load(barbeiros.getFoto()).into(holder.imagen);
    }

    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, which is caught, so the count is 0. An empty list also
        // gives 0, and a list of 3 gives 3.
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
        TextView especialidade;
        ImageView imagen;

        public MyHoder(View itemView) {
            super(itemView);
            texto = (TextView) itemView.findViewById(R.id.txtLayoutListaBarbeiroNome);
            especialidade = (TextView) itemView.findViewById(R.id.txtLayoutListaBarbeiroEspecialidade);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutListaBarbeiroFoto);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before a pending layout, so the listener may receive -1.
                mRecycleeViewOnClickListenerHack2.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
