/*
 * Fills a RecyclerView with Publicacoes posts: text, barber name, post image, barber photo, a like
 * count, a comment count and a heart that toggles the signed-in user's like. On each bind the
 * holder attaches live Firebase listeners on the "Like" and "Comentarios" nodes and drops the ones
 * it held for an earlier post, so a recycled row stops reacting to the post it showed before. A
 * tap on the heart reads "Like" once, then adds or removes Like/<postId>/<IDUsuario.id>, and the
 * live listener refreshes the count and icon. Taps on the row, the comments text or the comments
 * icon go to the listener set with setRecycleViewOnClickListenerHack2.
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

public class FaceHairAdapter extends RecyclerView.Adapter<FaceHairAdapter.MyHoder> {
    //CODIGOS PARA LIKES E COMENTÁRIOS
    private DatabaseReference mDataBaseLike;
    /**
     * Shared by all rows and reassigned on every bind, always to the same "Comentarios" node.
     */
    private DatabaseReference mDataBaseComentario;
    private boolean processoComentario=false;
    List<Publicacoes> list;
    Context context;
    private LayoutInflater mLayoutInflater;
    private RecycleViewOnClickListenerHack mRecycleeViewOnClickListenerHack2;

    public FaceHairAdapter(List<Publicacoes> l, Context c) {
        list = l;
        context = c;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    //CRIA A VIEW PELA ONDE SERÁ APRESENTADO DADOS
    @Override
    public FaceHairAdapter.MyHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.from(context).inflate(R.layout.layout_face_hair, viewGroup, false);
        FaceHairAdapter.MyHoder myHoder = new FaceHairAdapter.MyHoder(view);
        return myHoder;
    }

    //INSERE DADOS NA VIEW
    @Override
    public void onBindViewHolder(final FaceHairAdapter.MyHoder holder, final int position) {
        Publicacoes publicacoes = list.get(position);
        holder.texto.setText(publicacoes.getTexto());
        holder.nome.setText(publicacoes.getNomeBarbeiro());
        holder.nomeTitulo.setText(publicacoes.getNomeBarbeiro());
        // Starts with the count stored on the post; the live listener attached by setLike
        // overwrites it with the number of user ids under Like/<postId>.
        holder.txtCurtida.setText(String.valueOf(publicacoes.getCurtidas()));

        //CONECTA DADOS VALOR SOBRE LIKES
        holder.setLike(list.get(position).getId());

        holder.contaComentario(list.get(position).getId());

        //CARREGA IMAGENS
        Glide.with(context).load(publicacoes.getImagen())
                .placeholder(R.drawable.imagencarregar)
                .into(holder.imagen);

        // The barber photo falls back to imagenperfil on error, while the post image shows
        // imagencarregar only as a placeholder during loading.
        Glide.with(context).load(publicacoes.getImagenBarbeiro())
                .error(R.drawable.imagenperfil)
                .into(holder.imvPerfil);

        // Each click reads the whole "Like" node once; a listener left attached would toggle
        // this post again on a later change.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This adapter-wide field is reassigned by every bind and click, but always to the
                // same "Like" node, so the callback below writes to the same path whichever row
                // set it last.
                mDataBaseLike = FirebaseDatabase.getInstance().getReference().child("Like");
                // With the flag true, the snapshot toggles the like and the flag is cleared.
                holder.processoLike = true;

                mDataBaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //APRESENTA VALOR NA CAIXA DE TEXTO (SOMA DE LIKES)
                        if(dataSnapshot.child(list.get(position).getId()).getChildrenCount()!=0) {
                            // The count comes from the snapshot taken before this click's write.
                            // Example: with 3 ids under Like/<postId>, this user's among them, the
                            // click removes the user's entry but the text still shows 3 until the
                            // live listener from setLike shows 2.
                            String quantidade = Long.toString(
                                    dataSnapshot.child(list.get(position).getId()).getChildrenCount());
                            holder.txtCurtida.setText(quantidade);
                        }else{
                            holder.txtCurtida.setText("0");
                        }

                        // position is the one captured when this row was bound, so the toggle acts
                        // on list.get(position) as of that bind.
                        if(holder.processoLike) {
                            // With no user id nothing is written, and the icon stays as the live
                            // listener set it.
                            if (IDUsuario.id != null) {
                                // Already liked: remove the entry and show the open heart.
                                // Otherwise store the value "Like" under the user id and show the
                                // closed heart.
                                if (dataSnapshot.child(list.get(position).getId()).hasChild(IDUsuario.id)) {
                                    holder.like.setImageResource(R.drawable.iconecoracaoaberto);
                                    mDataBaseLike.child(list.get(position).getId()).child(IDUsuario.id).removeValue();
                                    String quantidade = Long.toString(
                                            dataSnapshot.child(list.get(position).getId()).getChildrenCount());
                                    holder.txtCurtida.setText(quantidade);
                                    holder.processoLike=false;

                                } else {
                                    // The stored value only marks presence; counts use the number
                                    // of user ids under the post, not their values.
                                    mDataBaseLike.child(list.get(position).getId()).child(IDUsuario.id).setValue("Like");
                                    holder.like.setImageResource(R.drawable.iconcoracaofechado);
                                    String quantidade = Long.toString(
                                            dataSnapshot.child(list.get(position).getId()).getChildrenCount());
                                    holder.txtCurtida.setText(quantidade);

                                    holder.processoLike = false;

                                }
                            }
                        }
                    }

                    // Read failures are ignored, so the count and icon stay as they were.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

    }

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
        /**
         * comentarios is the "see all comments" text that contaComentario rewrites, and it also
         * takes taps.
         */
        public TextView texto, nome, txtCurtida, nomeTitulo, comentarios;
        public ImageView imagen, imvPerfil, like, imvComentarios;
        /**
         * This flag belongs to the row, so a click on another row cannot clear it. Both setLike and
         * a like click set it to true.
         */
        private boolean processoLike=false;
        // The listeners of the post this row shows now, removed when the row is bound again.
        private DatabaseReference referenciaLike, referenciaComentario;
        private ValueEventListener ouvinteLike, ouvinteComentario;


        public MyHoder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            texto = (TextView) itemView.findViewById(R.id.layoutFaceHairTitulo);
            nome = (TextView) itemView.findViewById(R.id.layoutFaceHairNome);
            txtCurtida = (TextView) itemView.findViewById(R.id.txtLayoutFaceHairCurtidas);
            comentarios = (TextView) itemView.findViewById(R.id.txtLayoutFaceHairVerComentarios);
            nomeTitulo = (TextView) itemView.findViewById(R.id.layoutFaceHairNomeTitulo);

            imagen = (ImageView) itemView.findViewById(R.id.layoutFaceHairFoto);
            imvPerfil = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairPerfil);
            like = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairLike);
            imvComentarios = (ImageView) itemView.findViewById(R.id.imvLayoutFaceHairComentarios);

            // The row, the comments text and the comments icon all route to onClick, so the
            // listener can tell them apart by the view it receives.
            comentarios.setOnClickListener(this);
            imvComentarios.setOnClickListener(this);
        }


        /**
         * FUNÇÃO PARA CONECTAR FIREBASE COM RECYCLE.VIEW
         * @param postKey
         */
        public void setLike(final String postKey) {
            mDataBaseLike = FirebaseDatabase.getInstance().getReference().child("Like");
            processoLike = true;
            // Must run on every bind: it detaches the listener this holder added for its previous
            // post before attaching one for postKey, or a recycled row would keep being repainted
            // from the old post.
            if (ouvinteLike != null) {
                referenciaLike.removeEventListener(ouvinteLike);
            }
            referenciaLike = mDataBaseLike;

            // Firebase calls this once with the current data and again on every change anywhere
            // under "Like", and each call recounts only postKey's children.
            ouvinteLike = mDataBaseLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.child(postKey).getChildrenCount()!=0) {
                        String quantidade = Long.toString(dataSnapshot.child(postKey).getChildrenCount());
                        txtCurtida.setText(quantidade);
                    }else{
                        txtCurtida.setText("0");
                    }
                    if (postKey != null && IDUsuario.id != null) {
                        // Closed heart means the user's id is a child of Like/<postKey>; open
                        // heart means it is not.
                        if (dataSnapshot.child(postKey).hasChild(IDUsuario.id)) {
                            like.setImageResource(R.drawable.iconcoracaofechado);
                            String quantidade = Long.toString(dataSnapshot.child(postKey).getChildrenCount());
                            txtCurtida.setText(quantidade);
                        } else {
                            like.setImageResource(R.drawable.iconecoracaoaberto);
                            String quantidade = Long.toString(dataSnapshot.child(postKey).getChildrenCount());
                            txtCurtida.setText(quantidade);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        /**
         * Same detach-then-attach pattern as setLike, on the "Comentarios" node, so only the post
         * bound last drives this row's comments text.
         */
        public void contaComentario(final String postKey) {

            mDataBaseComentario = FirebaseDatabase.getInstance().getReference().child("Comentarios");
            processoComentario = true;
            if (ouvinteComentario != null) {
                referenciaComentario.removeEventListener(ouvinteComentario);
            }
            referenciaComentario = mDataBaseComentario;

            ouvinteComentario = mDataBaseComentario.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child(postKey).getChildrenCount() != 0) {
                        String quantidade = Long.toString(dataSnapshot.child(postKey).getChildrenCount());
                        comentarios.setText("Ver todos os " + quantidade + " comentários");
                    } else {
                        comentarios.setText("0 comentários");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        @Override
        public void onClick(View view) {
            // Forwards the tapped view and the current adapter position; nothing happens while no
            // listener is set.
            if (mRecycleeViewOnClickListenerHack2 != null) {
                mRecycleeViewOnClickListenerHack2.onClickListener(view, getAdapterPosition());
            }
        }
    }
}
