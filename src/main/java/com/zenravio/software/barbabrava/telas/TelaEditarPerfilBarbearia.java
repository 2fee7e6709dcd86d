/*
 * Edits the barbershop's shared profile stored under "PerfilBarbearia" / "1": a phone number and a
 * cover image. chamaUsuario listens to every child of "PerfilBarbearia" and shows its number and
 * cover. The save button writes the number and closes the screen. Tapping the image opens a
 * picker; onActivityResult turns the pick into a File in imagenAtual, compressImage compresses it
 * into imagenFinal and calls btnUpload_Click, which uploads it to storage, stores its download
 * address as "imagemCapas" and closes the screen. That order matters, because each step reads the
 * file the previous step set.
 */
package com.zenravio.software.barbabrava.telas;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.PerfilBarbearia;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TelaEditarPerfilBarbearia extends AppCompatActivity {
    /**
     * Used both to start the picker and to recognise its answer in onActivityResult.
     */
    public static final int REQUEST_CODE = 1234;
    private StorageReference mStorageRef;
    private EditText txtNumero;
    private Button btnSalvar;
    private ImageView imageView;
    /**
     * imagenAtual holds the picked file before compression and imagenFinal the compressed copy;
     * btnUpload_Click uploads only imagenFinal.
     */
    File imagenAtual = null;
    File imagenFinal = null;
    private Uri imgUri;
    /**
     * Holds the text "null" until an upload succeeds and the download address replaces it.
     */
    private String url1 = "null";
    /**
     * Folder prefix for uploaded covers in storage; the file name is appended to it in
     * btnUpload_Click.
     */
    private String FB_STORAGE_PATH = "perfilusuario/";
    private DatabaseReference referencia;
    private ChildEventListener ouvinte;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_editar_perfil_barbearia);
        txtNumero = (EditText)findViewById(R.id.txtTelaEditarPerfilBarbeariaNumero);
        imageView = (ImageView)findViewById(R.id.imvTelaEditarPerfilBarbearia);
        btnSalvar = (Button)findViewById(R.id.btnTelaEditarPerfilBarbeariaSalvarNumero);
        mStorageRef =  FirebaseStorage.getInstance().getReference();
        chamaUsuario();
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is refused; spaces alone count as a number and are
                // saved.
                if(txtNumero.getText().toString().isEmpty()){
                    Toast.makeText(TelaEditarPerfilBarbearia.this, "Digite um numero!!!", Toast.LENGTH_LONG).show();
                }else {
                    // The number always goes to the fixed child "1", whichever child the listener
                    // displayed.
                    ConfiguracaoFirebase.getFirebase().child("PerfilBarbearia").child("1").child("numero").setValue(txtNumero.getText().toString());
                    // The success message and finish do not wait for the write to complete.
                    Toast.makeText(TelaEditarPerfilBarbearia.this, "NUmero salvo com sucesso!!!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBrowse_Click(v);
            }
        });
    }
    private void chamaUsuario() {
        // The listener covers all children of "PerfilBarbearia", so each child, not only "1",
        // passes through onChildAdded and overwrites the fields.
        referencia = FirebaseDatabase.getInstance().getReference().child("PerfilBarbearia");
        ouvinte = referencia
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        PerfilBarbearia perfil =dataSnapshot.getValue(PerfilBarbearia.class);

                        // Each arriving profile replaces the number the user may already have
                        // typed.
                        txtNumero.setText(perfil.getNumero());

                        if (TelaEditarPerfilBarbearia.this != null) {

                            // When the cover address fails to load, Glide shows the insert-image
                            // drawable instead, which also acts as the prompt to pick one.
                            Glide.with(TelaEditarPerfilBarbearia.this)
                                    .load(perfil.getImagemCapas())
                                    .error(R.drawable.iconinseririmagen)
                                    .into(imageView);
                        }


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
    public void btnBrowse_Click(final View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select image"), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a data address leaves
        // everything unchanged.
        if(requestCode == REQUEST_CODE) {
            if(resultCode == RESULT_OK ) {
                if(data != null && data.getData() != null) {
                    try {
                        // FileUtil.from turns the picked content address into a File; it throws on
                        // unreadable content, which is reported through showError.
                        imagenAtual = FileUtil.from(this, data.getData());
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
        }
    }
    public String getImageExt(Uri uri) {
        ContentResolver contentResovler = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String tipo = contentResovler.getType(uri);
        // A file: address has no type in the content resolver, so its name gives the extension.
        return tipo != null ? mime.getExtensionFromMimeType(tipo) : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    }
    /**
     * Uploads the compressed image to the "perfilusuario/" folder. The file name is the current
     * time in milliseconds plus the content type's extension, or for a file address the
     * extension of its name.
     */
    public void btnUpload_Click() {
        if(imagenFinal != null){
            // The upload reads the compressed local file through a file: address, which is why
            // getImageExt falls back to the name's extension.
            imgUri = Uri.fromFile(imagenFinal);
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("Uploading image");
            dialog.show();

            //create storage reference
            final StorageReference ref = mStorageRef.child(FB_STORAGE_PATH + System.currentTimeMillis() + "." + getImageExt(imgUri));

            //upload file
            ref.putFile(imgUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            dialog.dismiss();

                            Toast.makeText(TelaEditarPerfilBarbearia.this, "Image uploaded", Toast.LENGTH_SHORT).show();

                            // The download address is requested only after the upload has
                            // succeeded, because the object must exist before it has one.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    url1 = uri.toString();
                                    // A screen left during the upload still saves the cover.
                                    if (!isDestroyed()) {
                                        Glide.with(TelaEditarPerfilBarbearia.this)
                                                .load(url1)
                                                .error(R.drawable.iconinseririmagen)
                                                .into(imageView);
                                    }
                                    // Stores the new address under child "1", the same record the
                                    // number is saved to.
                                    ConfiguracaoFirebase.getFirebase().child("PerfilBarbearia").child("1").child("imagemCapas").setValue(url1);
                                    finish();

                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            dialog.dismiss();
                            //display an error if upload failed
                            Toast.makeText(TelaEditarPerfilBarbearia.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            //display upload progress
                            double progress = taskSnapshot.getBytesTransferred() * 100L / taskSnapshot
                                    .getTotalByteCount();
                            dialog.setMessage("Uploaded com Sucesso " + (int) progress + "%");
                        }
                    });
        }else {
            Toast.makeText(TelaEditarPerfilBarbearia.this, "Selecione Uma Imagen", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds "-" followed by a two-digit year, the month and day, then the minutes and seconds,
     * with no hour in between.
     */
    private String getNomeFoto() {
        return "-"+new SimpleDateFormat("yy")
                .format(new Date())+new SimpleDateFormat("MMdd")
                .format(new Date())+new SimpleDateFormat("mmss")
                .format(new Date());
    }
    private String getNomeAnuncio() {
        // Formats today as day/month/four-digit year.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
    /**
     * Needs imagenAtual set by onActivityResult; with no file it only shows an error and uploads
     * nothing.
     */
    public void compressImage() {
        if (imagenAtual == null) {
            showError("Please choose an image!");
        } else {
            // Compresses with the library's default settings into a new file, then starts the
            // upload straight away.
            imagenFinal = Compressor.getDefault(this).compressToFile(imagenAtual);
            btnUpload_Click();
        }
    }
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener attached in chamaUsuario, which onCreate always runs, so both
        // fields are set here.
        referencia.removeEventListener(ouvinte);
    }
}
