/*
 * Shows one image full screen for viewing: the launching intent passes the image under the key
 * "imagen", and Glide loads it into a zoomable PhotoView.
 */
package com.zenravio.software.barbabrava.telas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenravio.software.barbabrava.R;

/**
 * O ojetivo desta tela é setar a foto em uma nova tela para visualização EM UMA TELA EXCLUSIVA
 */

public class Foto extends AppCompatActivity {
    ImageView imvFoto1;
    private String imagen1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto);
        // Sets the fullscreen flag so the image can use the whole screen, with the status bar
        // hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        // The cast needs the sender to put a String under this key.
        imagen1 = (String) getIntent().getSerializableExtra("imagen");

        Glide.with(this)
                .load(imagen1)
                .into(photoView);
    }

}
