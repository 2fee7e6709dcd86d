/*
 * Lets the logged-in barber publish a photo post and manage their own posts. Picking an image
 * starts a chain: onActivityResult gets a local file, compressImage shrinks it, and
 * btnUpload_Click uploads it to Firebase Storage under "anucios/". When the upload finishes, its
 * download URL goes into url1. In parallel, chamaBarbeiro fills nomeBarbeiro and imagenBarbeiro
 * from "Barbeiros". enviarAnuncio refuses to save until both have arrived, then writes a
 * Publicacoes record and closes the screen. A horizontal list shows the barber's existing posts.
 * Tapping a post's comment icon opens its comments, and most other taps ask whether to delete it.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.adapter.FaceHairHorizontalAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Publicacoes;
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

public class TelaPostarFaceHair extends AppCompatActivity implements RecycleViewOnClickListenerHack {

    private Button btnSalvar;
    private EditText txtTitulo;
    private ImageView imageView;
    /**
     * idUduario comes from the saved login, nomeBarbeiro and imagenBarbeiro from the barber
     * listener, and idAnuncio from the tapped post just before the delete dialog opens.
     */
    private String idUduario, nomeBarbeiro, imagenBarbeiro, data, idAnuncio, codigoStamp;
    private Toolbar toolbar;
    private FaceHairHorizontalAdapter adapter;
    private List<Publicacoes> imgList;
    RecyclerView recycler;
    LinearLayoutManager linearLayoutManager;
    private AlertDialog alerta, alertDialog1;
    /**
     * The file made from the picked content, before compression.
     */
    File imagenAtual = null;
    /**
     * The compressed file that gets uploaded; a non-null value is what enviarAnuncio takes to mean
     * a photo was chosen.
     */
    File imagenFinal = null;
    /**
     * Holds the literal text "null" until an upload's download URL arrives; a post waits for it.
     */
    private String url1 = "null";
    private Query consultaBarbeiro;
    private ChildEventListener ouvinteBarbeiro;

    private DatabaseReference mDatabaseRef;
    private StorageReference mStorageRef;
    private Uri imgUri;
    /**
     * Prefix for uploaded object names in Storage.
     */
    public static final String FB_STORAGE_PATH = "anucios/";
    /**
     * Tags the image-picker request so onActivityResult can recognise its reply.
     */
    public static final int REQUEST_CODE = 1234;
    String uploadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_postar_face_hair);

        txtTitulo = findViewById(R.id.txtTelaPostarTitulo);
        btnSalvar = findViewById(R.id.btnTelaPostaSalvar);
        imageView = findViewById(R.id.imvTelaPostarImagen);
        recycler = findViewById(R.id.rcvTelaPostarFaceHair);
        imgList = new ArrayList<>();

        mStorageRef = FirebaseStorage.getInstance().getReference();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference(FB_STORAGE_PATH);
        SharedPreferences preferences = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",MODE_PRIVATE);
        // Both Firebase queries below filter on this saved id.
        idUduario = preferences.getString("id", null);
        chamaBarbeiro();
        chamaPublicacoes();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview image opens the picker; a picked image starts the whole
                // upload chain.
                btnBrowse_Click(view);
            }
        });
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarAnuncio();
            }
        });//fim listener button salvar
    }

    public void btnBrowse_Click(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Any image type is accepted; the reply comes back through onActivityResult with
        // REQUEST_CODE.
        startActivityForResult(Intent.createChooser(intent, "Select image"), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a reply with no data URI, leaves the current state unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {

            try {
                // Gets a local File for the picked content so the compressor can read it; an I/O
                // failure only shows a toast.
                imagenAtual = FileUtil.from(this, data.getData());
                // Compressing also starts the upload at once, so no separate upload button is
                // needed.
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
     * Gets the extension from the content type when the resolver knows it, for example "image/png"
     * gives "png".
     */
    public String getImageExt(Uri uri){
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String tipo = contentResolver.getType(uri);
        // A file: address has no type in the content resolver, so its name gives the extension.
        return tipo != null ? mimeTypeMap.getExtensionFromMimeType(tipo) : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    }

    public void btnUpload_Click(){

        if (imagenFinal != null) {
            // A file: URI for the compressed image.
            imgUri = Uri.fromFile(imagenFinal);
            // A post waits for this upload's URL, not an earlier one's.
            url1 = "null";
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("Uploading image");
            dialog.show();
            // Each object gets a unique name from the current time in milliseconds, for example
            // "anucios/123456789.jpg".
            final StorageReference ref = mStorageRef.child(FB_STORAGE_PATH + System.currentTimeMillis() + "." + getImageExt(imgUri));
            ref.putFile(imgUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The dialog closes as soon as the bytes are stored; the download URL
                            // is requested afterwards and arrives in a second callback.
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Image uploaded", Toast.LENGTH_SHORT).show();
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(final Uri uri) {
                                    // A URL that arrives after the screen is closing is dropped,
                                    // so Glide is never given a finished activity.
                                    if (isFinishing() || isDestroyed()) return;
                                    url1 = uri.toString();
                                    // The preview switches to the uploaded image, which shows the
                                    // upload completed.
                                    Glide.with(TelaPostarFaceHair.this).load(url1).into(imageView);
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The percent is computed in long arithmetic: 512 of 2048 bytes gives
                            // 51200 / 2048 = 25, shown as "25%".
                            double progress = taskSnapshot.getBytesTransferred() * 100L / taskSnapshot.getTotalByteCount();
                            dialog.setMessage("Uploaded com Sucesso " + (int) progress + "%");
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Selecione Uma Imagen", Toast.LENGTH_SHORT).show();
        }

    }//fim upload imagn


    // obten o nome do arquivo a firabas ou o codigo da stampa
    private String getNomeFoto(){
        return "-" + new SimpleDateFormat("yy").format(new Date()) + new SimpleDateFormat("MMdd").format(new Date()) + new SimpleDateFormat("mmss").format(new Date());
    }

    private String getNomeAnuncio(){
       // The post's date text, in day/month/four-digit-year form.
       return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    public void compressImage() {
        if (imagenAtual == null) {
            showError("Please choose an image!");
        } else {
            // Compresses with the library's default settings, then uploads; each new pick replaces
            // imagenFinal.
            imagenFinal = Compressor.getDefault(this).compressToFile(imagenAtual);
            btnUpload_Click();

        }
    }

    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    //metodo para enviar o anuncio
    private void enviarAnuncio() {
        // A chosen photo is posted only once its upload's URL and the barber's name have arrived.
        if (imagenFinal != null && (url1.equals("null") || nomeBarbeiro == null)) {
            Toast.makeText(TelaPostarFaceHair.this, "Aguarde o envio da foto!", Toast.LENGTH_LONG).show();
            return;
        }
        // When no photo was picked, a toast asks for one and nothing is saved.
        if (imagenFinal != null) {

        Publicacoes publicacoes = new Publicacoes();
        // Every new post starts with zero likes.
        publicacoes.setCurtidas(0);
        publicacoes.setData(getNomeAnuncio());
        publicacoes.setIdUsuario(idUduario);
        publicacoes.setImagen(url1);
        publicacoes.setImagenBarbeiro(imagenBarbeiro);
        publicacoes.setNomeBarbeiro(nomeBarbeiro);
        publicacoes.setTexto(txtTitulo.getText().toString());
        DatabaseReference firabase = ConfiguracaoFirebase.getFirebase();
        // push() makes a unique key on the client, used both as the post's id field and as its
        // child key under "Publicacoes". Because of this, the delete dialog and the comments
        // screen can find the post by that id.
        publicacoes.setId(firabase.push().getKey());
        // The write is not awaited; the screen closes right after it is started.
        firabase.child("Publicacoes").child(publicacoes.getId()).setValue(publicacoes);

        Toast.makeText(getApplicationContext(), "Anuncio efetuado com sucesso!", Toast.LENGTH_SHORT).show();
        finish();

        } else {
            Toast.makeText(TelaPostarFaceHair.this, "Selecione uma foto!", Toast.LENGTH_LONG).show();
        }
    }

    private void chamaBarbeiro(){
        // Name and photo arrive in the background; a post waits for them.
        consultaBarbeiro = FirebaseDatabase.getInstance().getReference("Barbeiros").orderByChild("id").equalTo(idUduario);
        ouvinteBarbeiro = consultaBarbeiro.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Barbeiros contato = dataSnapshot.getValue(Barbeiros.class);
                // Kept for enviarAnuncio, which copies the barber's photo and name into each post.
                imagenBarbeiro = contato.getFoto();
                nomeBarbeiro = contato.getNome();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void chamaPublicacoes() {
        // A horizontal strip, reversed, so the last post returned appears first at the start.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        // Read once; a post saved from this screen isn't added to the strip, since saving closes
        // the screen anyway.
        FirebaseDatabase.getInstance().getReference("Publicacoes").orderByChild("idUsuario").equalTo(idUduario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                imgList.clear();
                for (DataSnapshot post: dataSnapshot.getChildren()) {
                    Publicacoes contato = post.getValue(Publicacoes.class);
                    imgList.add(contato);
                }
                if (TelaPostarFaceHair.this != null) {
                    adapter = new FaceHairHorizontalAdapter(imgList, TelaPostarFaceHair.this);
                    LinearLayoutManager llm = new LinearLayoutManager(TelaPostarFaceHair.this);
                    recycler.setLayoutManager(llm);
                    recycler.setLayoutManager(linearLayoutManager);
                    chamaClick();
                    recycler.setAdapter(adapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * On confirmation, removes the post together with its "Like" and "Comentarios" nodes stored
     * under the same id, then closes the screen.
     */
    private void caixaComfirmaExcluir(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Excluir Publicação!!!");
        // The dialog can't be dismissed by tapping outside, so the user must choose Sim or Não.
        builder.setCancelable(false);
        builder.setMessage("Tem certeza que quer Excluir???");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
                // idAnuncio was set by onClickListener just before this dialog was shown.
                firebase.child("Publicacoes").child(idAnuncio).removeValue();
                firebase.child("Like").child(idAnuncio).removeValue();
                firebase.child("Comentarios").child(idAnuncio).removeValue();
                finish();
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alerta = builder.create();
        alerta.show();
    }

    @Override
    public void onClickListener(View view, int position) {

        // The comment icon opens the post's comments, passing the post id as "numero".
        if (view.getId() == R.id.imvLayoutFaceHairHorizontalComentarios){
            Intent intent = new Intent(TelaPostarFaceHair.this, TelaComentarios.class );
            intent.putExtra("numero", imgList.get(position).getId());
            startActivity(intent);
        }else{
            // The like icon gets no handling here; a tap on any other view of the row asks whether
            // to delete that post.
            if (view.getId() != R.id.imvLayoutFaceHairLike) {
                idAnuncio = imgList.get(position).getId();
                caixaComfirmaExcluir();
            }
        }
    }

    private void chamaClick() {
        adapter.setRecycleViewOnClickListenerHack2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the barber listener stays live after onCreate, so it is the only one removed here.
        consultaBarbeiro.removeEventListener(ouvinteBarbeiro);
    }
}
