/*
 * Lets an administrator create promotions and delete existing ones, using Firebase Realtime
 * Database and Storage. When the view is built it starts two live listeners: one fills the type
 * spinner from the TipoPromocao node, the other mirrors the Promocao node into the RecyclerView,
 * and onDestroyView removes both. Tapping the image starts a chain of steps: pick an image, copy
 * it to a file, compress it, upload it under promocao/, then fetch its download URL into url1 and
 * show it. Saving is refused until that chain has set url1; a save writes one Promocao under a
 * pushed key and swaps this screen for ContaAdminFragment, while tapping a listed item asks for
 * confirmation before removing it.
 */
package com.zenravio.software.barbabrava.fragmentos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.ListaPromocaoAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.interfaces.RecycleViewOnClickListenerHack;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the list's click callback so a tapped row reaches the delete dialog; chamaClick2
 * registers this instance on each new adapter.
 */
public class CriarPromocaoFragment extends Fragment implements RecycleViewOnClickListenerHack{
    private Spinner spinner;
    private EditText txtNome, txtDescricaoPromocao, txtDescricaoPremio, txtQnt, txtValor;
    private TextView lblQnt, lblValor;
    private Button btnSalvar;
    private ImageView imageView;
    /**
     * Shared by the promotions listener, which refills it, each new adapter, which is built from
     * it, and onClickListener, which reads a row's id from it by position.
     */
    private List<Promocao> imgList2;
    private ListaPromocaoAdapter promocaoAdapter;
    private StorageReference mStorageRef;

    public static final int REQUEST_CODE = 1234; //code for image intent

    private Uri imgUri;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recycler;
    private AlertDialog alerta;
    /**
     * imagenAtual is the picked image copied to a local file; imagenFinal is its compressed copy,
     * the one that gets uploaded.
     */
    File imagenAtual = null;
    File imagenFinal =null;
    /**
     * Download URL of the uploaded image; the literal text "null" means no upload has finished
     * yet, and the save button checks for exactly that text.
     */
    private String url1 = "null";
    /**
     * Folder prefix for uploaded images in Storage.
     */
    private String FB_STORAGE_PATH ="promocao/";
    /**
     * Kept so onDestroyView can detach the same listener objects that were added.
     */
    private ValueEventListener ouvinteTipo, ouvintePromocoes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_criar_promocao,container,false);

        spinner = view.findViewById(R.id.spinnerFragmentoCriarPromocoes);
        txtNome = view.findViewById(R.id.txtFragmentoCriarNomePromocao);
        txtDescricaoPromocao = view.findViewById(R.id.txtFragmentoCriarDescricaoPromocao);
        txtDescricaoPremio = view.findViewById(R.id.txtFragmentoCriarDescricaoPremio);
        txtQnt = view.findViewById(R.id.txtFragmentoCriarQnt);
        txtValor = view.findViewById(R.id.txtFragmentoCriarValor);
        lblQnt = view.findViewById(R.id.lblFragmentoCriarPromocaoQnt);
        lblValor = view.findViewById(R.id.lblFragmentoCriarPromocaoValor);
        btnSalvar = view.findViewById(R.id.btnFragmentoCriarPromocao);
        imageView = view.findViewById(R.id.imvFragmentoCriarPromocao);
        recycler = view.findViewById(R.id.rcvFragmentoCriarPromocao);

        mStorageRef = FirebaseStorage.getInstance().getReference();
        imgList2 = new ArrayList<Promocao>();

        // Both listeners fire once with the current data and then on every change, so the spinner
        // and the list fill in asynchronously after this view is returned.
        chamaTipo();
        chamaListaPromocoes();


        // Shows only the input that matches the chosen type: Valor shows the value field,
        // Quantidade the quantity field, Promoção Relâmpago and Aniversário neither. Any other
        // type text leaves the fields as they were. Hidden fields keep their text, and salvar
        // still reads both.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(spinner.getSelectedItem().toString().equals("Valor")){
                    txtQnt.setVisibility(View.GONE);
                    lblQnt.setVisibility(View.GONE);
                    lblValor.setVisibility(View.VISIBLE);
                    txtValor.setVisibility(View.VISIBLE);
                }else{
                    if (spinner.getSelectedItem().toString().equals("Quantidade")){
                        txtQnt.setVisibility(View.VISIBLE);
                        lblQnt.setVisibility(View.VISIBLE);
                        lblValor.setVisibility(View.GONE);
                        txtValor.setVisibility(View.GONE);
                    }else{
                        if(spinner.getSelectedItem().toString().equals("Promoção Relâmpago")){
                            txtQnt.setVisibility(View.GONE);
                            lblQnt.setVisibility(View.GONE);
                            lblValor.setVisibility(View.GONE);
                            txtValor.setVisibility(View.GONE);
                        }else{
                            if(spinner.getSelectedItem().toString().equals("Aniversário")){
                                txtQnt.setVisibility(View.GONE);
                                lblQnt.setVisibility(View.GONE);
                                lblValor.setVisibility(View.GONE);
                                txtValor.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBrowse_Click(view);
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name and the two descriptions are required; value and quantity may stay
                // blank and become 0 in salvar. url1 still reads "null" until the upload and its
                // download-URL lookup have both succeeded, so saving right after picking an image,
                // while the upload is still running, is refused.
                if(txtNome.getText().toString().isEmpty() || txtDescricaoPremio.getText().toString().isEmpty() || txtDescricaoPromocao.getText().toString().isEmpty()){
                    Toast.makeText(getContext(),"Preencha todos os campos!!!",Toast.LENGTH_LONG).show();
                }else{
                    if(url1.equals("null")){
                        Toast.makeText(getContext(),"Selecione uma imagem!!!",Toast.LENGTH_LONG).show();
                    }else{
                        salvar();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are heard only while this view exists; onCreateView starts them again.
        FirebaseDatabase.getInstance().getReference("TipoPromocao").removeEventListener(ouvinteTipo);
        FirebaseDatabase.getInstance().getReference("Promocao").removeEventListener(ouvintePromocoes);
    }

    private void chamaTipo(){
        DatabaseReference referenciaPromocao = FirebaseDatabase.getInstance().getReference("TipoPromocao");
        // Each change rebuilds the whole spinner adapter from the tipo child of every type entry,
        // in the order the snapshot gives them.
        ouvinteTipo = referenciaPromocao.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> spinnerArray =  new ArrayList<String>();

                for(DataSnapshot objSnapshot : dataSnapshot.getChildren()){
                    spinnerArray.add(objSnapshot.child("tipo").getValue(String.class));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    private void salvar(){
        Promocao promocao = new Promocao();
        promocao.setNome(txtNome.getText().toString());
        promocao.setDescricao(txtDescricaoPromocao.getText().toString());
        promocao.setPremio(txtDescricaoPremio.getText().toString());
        // The type is stored as the spinner's display text, the same text the visibility rules
        // compare against.
        promocao.setTipo(spinner.getSelectedItem().toString());
        promocao.setImagen(url1);

        // A blank field is saved as 0 rather than left unset. A value that is no number, such as
        // "." or "-", or a quantity outside the int range, is refused and nothing is saved.
        try {
            //salva valor
            if(txtValor.getText().toString().isEmpty()){
                promocao.setValor(0);
            }else{
                promocao.setValor(Double.parseDouble(txtValor.getText().toString()));
            }

            //salva qnt
            if(txtQnt.getText().toString().isEmpty()){
                promocao.setQnt(0);
            }else{
                promocao.setQnt(Integer.parseInt(txtQnt.getText().toString()));
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(),"Valor ou quantidade inválidos!!!",Toast.LENGTH_LONG).show();
            return;
        }

        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // push().getKey() only generates a unique key here. That key becomes both the stored id
        // and the child name under Promocao, which is what caixaComfirmaExcluir later uses to
        // delete the entry.
        promocao.setId(referencia.push().getKey());
        referencia.child("Promocao").child(promocao.getId()).setValue(promocao);
        // The toast and the screen change happen without waiting for the result of setValue.
        Toast.makeText(getContext(),"Promoção efetuada com sucesso!!!",Toast.LENGTH_LONG).show();

        // Replacing the content of frameHome removes this fragment's view, so onDestroyView runs
        // and detaches both listeners.
        Fragment fragment = new ContaAdminFragment();
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frameHome, fragment,"Primeiro");
        t.commit();
    }

    public void btnBrowse_Click(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Called on the fragment, so the chosen image comes back to this fragment's
        // onActivityResult under REQUEST_CODE.
        startActivityForResult(Intent.createChooser(intent, "Select image"), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks, and empty data are ignored. In those
        // cases, and when the picked image can't be copied (its error is shown), the earlier image
        // selection stays as it was.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // FileUtil.from copies the picked content into a local File, which Compressor
                // works on. compressImage then compresses it and starts the upload at once, so a
                // single pick runs the whole chain.
                imagenAtual = FileUtil.from(getActivity(),data.getData());
                compressImage();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showError(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                showError(e.getMessage());
            }
        }
    }

    /**
     * Derives the extension from the MIME type the content resolver reports for the uri; for
     * example, image/jpeg gives jpg.
     */
    public String getImageExt(Uri uri) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    public void btnUpload_Click() {
        if (imagenFinal!=null) {
            imgUri = Uri.fromFile(imagenFinal);
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Uploading image");
            dialog.show();

            // The object name is the folder, the current time in milliseconds, a dot and that
            // extension, for example promocao/<millis>.jpg, so each upload gets a new object.
            final StorageReference ref = mStorageRef.child(FB_STORAGE_PATH + System.currentTimeMillis() + "."+getImageExt(imgUri));

            ref.putFile(imgUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            dialog.dismiss();
                            // The admin may have left the screen while the upload ran.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), "Image uploaded", Toast.LENGTH_SHORT).show();
                            // url1 is set only after this second request succeeds, not when the
                            // upload itself finishes. Glide then shows the uploaded image from
                            // that URL, with the insert-image drawable if loading fails.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    if (getActivity() == null) return;
                                    url1 =uri.toString();
                                    Glide.with(getActivity())
                                            .load(url1)
                                            .error(R.drawable.iconinseririmagen)
                                            .into(imageView);
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            dialog.dismiss();
                            if (getActivity() == null) return;
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The multiplication and division are done in long arithmetic before
                            // the conversion to double, so the percentage is truncated: 512 of
                            // 2048 bytes gives 51200 / 2048 = 25.
                            double progress = (taskSnapshot.getBytesTransferred() * 100L) / taskSnapshot.getTotalByteCount();
                            dialog.setMessage("Uploaded com Sucesso " + (int) progress + "%");
                        }
                    });
        }else {
            // Reached when no compressed file exists yet.
            Toast.makeText(getActivity(), "Selecione Uma Imagen", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a dash followed by a two-digit year, month and day, then minutes and seconds; the
     * hour is not included.
     */
    private String getNomeFoto(){
        return "-"+ new SimpleDateFormat("yy").format(new Date())+new SimpleDateFormat("MMdd").format(new Date())+new SimpleDateFormat("mmss").format(new Date());
    }

    /**
     * Today's date in day/month/year form.
     */
    private String getNomeAnuncio(){
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /**
     * Called from onActivityResult once imagenAtual is set. The compressed file goes into
     * imagenFinal, which btnUpload_Click requires. compressToFile returns the file directly, so
     * compression runs on the calling thread.
     */
    public void compressImage() {
        if (imagenAtual == null) {
            showError("Please choose an image!");
        } else {
            imagenFinal = Compressor.getDefault(getActivity())
                    .compressToFile(imagenAtual);
            btnUpload_Click();
        }
    }
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void chamaListaPromocoes() {
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        DatabaseReference databaseReferenceListaPromocoes = FirebaseDatabase.getInstance().getReference("Promocao");
        ouvintePromocoes = databaseReferenceListaPromocoes.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so that each snapshot replaces the list instead of appending to
                // it; every child of Promocao becomes one row.
                imgList2.clear();
                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    final Promocao arq = objSnapshot.getValue(Promocao.class);
                    imgList2.add(arq);

                }
                // The UI is rebuilt only while a context exists.
                if (getContext() != null) {
                    // A new adapter is built on every change, and the same layout manager is
                    // reused. The click listener is set before the adapter is attached.
                    promocaoAdapter = new ListaPromocaoAdapter(imgList2, getContext());
                    recycler.setLayoutManager(linearLayoutManager);
                    chamaClick2();
                    recycler.setAdapter(promocaoAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    private void caixaComfirmaExcluir(final String idPromocao) {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(getContext());
        mensagem.setTitle("Excluir Promoção!!!");
        mensagem.setCancelable(false);
        mensagem.setMessage("Tem certeza que quer Excluir???");

        mensagem.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
                referencia.child("Promocao").child(idPromocao).removeValue();
                // The same key is also removed under PromocaoRelampago, so an entry stored there
                // with this promotion's id is deleted too. The list listener then sees the removal
                // and redraws the list.
                referencia.child("PromocaoRelampago").child(idPromocao).removeValue();
            }
        });

        // Não only closes the dialog; setCancelable(false) means the user must choose one of the
        // buttons to dismiss it.
        mensagem.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alerta = mensagem.create();
        alerta.show();
    }

    @Override
    public void onClickListener(View view, int position) {
        // position indexes imgList2, the list the current adapter was built from.
        caixaComfirmaExcluir(imgList2.get(position).getId());
    }

    private void chamaClick2(){
        // Registers this fragment as the row click listener so that taps reach onClickListener.
        promocaoAdapter.setRecycleViewOnClickListenerHack2(this);
    }
}
