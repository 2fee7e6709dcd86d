/*
 * Displays a list of Comentarios in a RecyclerView, one row per entry with the comment text, the
 * author name and a profile image loaded by Glide. RecyclerView calls onCreateViewHolder to
 * inflate a row and onBindViewHolder to fill it from the entry at its position. A tap on a row
 * goes through MyHoder.onClick to whatever listener was set with
 * setRecycleViewOnClickListenerHack2.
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
import com.zenravio.software.barbabrava.entidades.Comentarios;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import java.util.List;

public class ComentariosAdapter extends RecyclerView.Adapter<ComentariosAdapter.MyHoder> {

    /**
     * The caller's own list object, not a copy, so changes to it appear only after the adapter is
     * notified.
     */
    List<Comentarios> list;
    Context context;
    private LayoutInflater mLayoutInflater;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;

    public ComentariosAdapter(List<Comentarios> l, Context c) {
        list = l;
        context = c;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    //CRIA A VIEW PELA ONDE SERÁ APRESENTADO DADOS
    @Override
    public ComentariosAdapter.MyHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_comentarios_lista, viewGroup, false);
        ComentariosAdapter.MyHoder myHoder = new MyHoder(view);
        return myHoder;
    }

    //INSERE DADOS NA VIEW
    @Override
    public void onBindViewHolder(ComentariosAdapter.MyHoder holder, int i) {
        Comentarios comentarios = list.get(i);
        holder.texto.setText(comentarios.getComentario());
        holder.nome.setText(comentarios.getNome());
        // If the image fails to load, Glide shows the imagenperfil drawable instead.
        Glide.with(context).load(comentarios.getImagen())
                .error(R.drawable.imagenperfil).into(holder.imageView);
    }

    /**
     * Optional; while it is unset, row taps do nothing.
     */
    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, and also when list.size() throws (for example on a null
        // list), because the exception is swallowed.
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
    class MyHoder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView texto, nome;
        public ImageView imageView;

        public MyHoder(View itemView) {
            super(itemView);
            // The holder handles taps on the whole row itself; see onClick below.
            itemView.setOnClickListener(this);
            texto = (TextView) itemView.findViewById(R.id.txtLayoutComentarioComen);
            nome = (TextView) itemView.findViewById(R.id.txtLayoutComentarioNome);
            imageView = (ImageView) itemView.findViewById(R.id.imvLayoutComentariosImagen);
        }

        @Override
        public void onClick(View view) {
            if (mRecycleeViewOnClickListenerHack2 != null) {
                // getAdapterPosition gives the row's current position, which can be
                // RecyclerView.NO_POSITION while the row is being removed.
                mRecycleeViewOnClickListenerHack2.onClickListener(view, getAdapterPosition());
            }
        }
    }
}
