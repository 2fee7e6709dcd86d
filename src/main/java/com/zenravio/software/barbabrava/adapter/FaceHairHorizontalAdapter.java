/*
 * Shows Publicacoes posts in a RecyclerView in a smaller row: text, barber name, post image, a
 * comments icon and a heart for the signed-in user's like, with no counts. On each bind the holder
 * attaches a live listener on the "Like" node that paints the heart open or closed, and detaches
 * the one it held for an earlier post. A tap on the heart reads "Like" once and adds or removes
 * Like/<postId>/<IDUsuario.id>. Taps on the row or the comments icon go to the listener set with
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Publicacoes;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;
import com.zenravio.software.barbabrava.universais.IDUsuario;

import java.util.List;

public class FaceHairHorizontalAdapter extends RecyclerView.Adapter<FaceHairHorizontalAdapter.MyHoder> {
    //CODIGOS PARA LIKES
    private DatabaseReference mDataBaseLike;

    /**
     * The caller's list itself, not a copy; positions passed to listeners index into it.
     */
    List<Publicacoes> list;
    Context context;
    private LayoutInflater mLayoutInflater;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;

    public FaceHairHorizontalAdapter(List<Publicacoes> l, Context c) {
        list = l;
        context = c;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    //CRIA A VIEW PELA ONDE SERÁ APRESENTADO DADOS
    @Override
    public FaceHairHorizontalAdapter.MyHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_facehair_horizontal, viewGroup, false);
        FaceHairHorizontalAdapter.MyHoder myHoder = new FaceHairHorizontalAdapter.MyHoder(view);
        return myHoder;
    }

    //INSERE DADOS NA VIEW
    @Override
    public void onBindViewHolder(final FaceHairHorizontalAdapter.MyHoder holder, final int position) {
        Publicacoes publicacoes = list.get(position);
        holder.texto.setText(publicacoes.getTexto());
        // Only the barber name is shown here; there is no photo or count in this layout.
        holder.nomeTitulo.setText(publicacoes.getNomeBarbeiro());

        //CONECTA DADOS VALOR SOBRE LIKES
        holder.setLike(list.get(position).getId());

        //CARREGA IMAGENS
        Glide.with(context).load(publicacoes.getImagen())
                .placeholder(R.drawable.fotopadrao4)
                .into(holder.imagen);

        // Each click reads the whole "Like" node once; a listener left attached would toggle
        // this post again on a later change.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every assignment of this adapter-wide field targets the same "Like" node, so the
                // write below lands on the same path whichever row set it last.
                mDataBaseLike = FirebaseDatabase.getInstance().getReference().child("Like");
                // The single read below fires once; this flag lets its callback perform the
                // toggle.
                holder.processoLike = true;

                // Reads the current state once, and the row's live listener from setLike repaints
                // the heart after the write.
                mDataBaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The snapshot read after a click toggles. A null user id leaves the
                        // like untouched.
                        if (holder.processoLike && IDUsuario.id != null) {
                            // If the user's id is already under Like/<postId>, removing it
                            // unlikes; otherwise storing "Like" there likes. The icon is changed
                            // at once instead of waiting for the live listener.
                            if (dataSnapshot.child(list.get(position).getId()).hasChild(IDUsuario.id)) {

                                holder.like.setImageResource(R.drawable.iconecoracaoaberto);
                                mDataBaseLike.child(list.get(position).getId()).child(IDUsuario.id).removeValue();
                                holder.processoLike = false;

                            } else {
                                mDataBaseLike.child(list.get(position).getId()).child(IDUsuario.id).setValue("Like");
                                holder.like.setImageResource(R.drawable.iconcoracaofechado);
                                holder.processoLike = false;

                            }
                        }
                    }

                    // Read failures are ignored and the heart is left unchanged.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

    }

    /**
     * Optional; while it is unset, taps on rows and comment icons do nothing.
     */
    public void setRecycleViewOnClickListenerHack2(RecycleViewOnClickListenerHack r) {
        mRecycleeViewOnClickListenerHack2 = r;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, and also when list.size() throws, such as on a null list.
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
        public TextView texto, nomeTitulo;
        /**
         * Here comentarios is an icon, not the counting text used in FaceHairAdapter.
         */
        public ImageView comentarios, imagen, like;

        /**
         * This flag belongs to the row, so a click on another row cannot clear it. It is set to
         * true both on bind and on a like click.
         */
        private boolean processoLike = false;
        // The listener of the post this row shows now, removed when the row is bound again.
        private DatabaseReference referenciaLike;
        private ValueEventListener ouvinteLike;


        public MyHoder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            texto = (TextView) itemView.findViewById(R.id.txtLayoutFaceHairHorizontalTexto);
            comentarios = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairHorizontalComentarios);
            nomeTitulo = (TextView) itemView.findViewById(R.id.txtLayoutFaceHairHorizontalNome);
            imagen = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairHorizontal);
            like = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairHorizontalCoracao);

            // Only the row and the comments icon send taps to onClick; the heart gets its own
            // listener in onBindViewHolder.
            comentarios.setOnClickListener(this);
        }


        /**
         * FUNÇÃO PARA CONECTAR FIREBASE COM RECYCLE.VIEW
         * @param postKey
         */
        public void setLike(final String postKey) {
            mDataBaseLike = FirebaseDatabase.getInstance().getReference().child("Like");
            processoLike = true;
            // Detaches the listener added for this holder's previous post before attaching one for
            // postKey, so a recycled row is not repainted from the post it showed before.
            if (ouvinteLike != null) {
                referenciaLike.removeEventListener(ouvinteLike);
            }
            referenciaLike = mDataBaseLike;

            // Called with the current data and again on every change under "Like"; it only sets
            // the heart icon for postKey.
            ouvinteLike = mDataBaseLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With no post key or no user id the heart keeps whatever icon it had.
                    if (postKey != null && IDUsuario.id != null) {
                        if (dataSnapshot.child(postKey).hasChild(IDUsuario.id)) {
                            like.setImageResource(R.drawable.iconcoracaofechado);
                        } else {
                            like.setImageResource(R.drawable.iconecoracaoaberto);
                        }
                    }
                }

                // Listen failures are ignored.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        @Override
        public void onClick(View view) {
            // Passes the tapped view and the current adapter position, which can be
            // RecyclerView.NO_POSITION while the row is being removed.
            if (mRecycleeViewOnClickListenerHack2 != null) {
                mRecycleeViewOnClickListenerHack2.onClickListener(view, getAdapterPosition());
            }
        }
    }
}
