// Stand-in for Firebase Storage (no server here): an upload that copies the file on the main thread.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The copy runs in a callback posted to the main thread, so every listener added in the chain
 * after putFile() is there when it ends: progress listeners first, then success or failure.
 */
public class UploadTask {

    public class TaskSnapshot {

        /** The copy is done in one go, so a snapshot always shows all the bytes sent. */
        public long getBytesTransferred() {
            return total;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final List<Object> ouvintes = new ArrayList<Object>();
    private boolean terminou;
    private long total;
    private Exception erro;

    UploadTask(final Uri origem, final File destino) {
        postar(new Runnable() {
            @Override
            public void run() {
                try {
                    total = copiar(origem, destino);
                } catch (Exception e) {
                    destino.delete();
                    erro = e;
                }
                terminou = true;
                avisar(ouvintes);
            }
        });
    }

    private static long copiar(Uri origem, File destino) throws Exception {
        InputStream in;
        if ("file".equals(origem.getScheme())) {
            in = new FileInputStream(origem.getPath());
        } else {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            in = app.getContentResolver().openInputStream(origem);
            if (in == null) throw new FileNotFoundException("Não foi possível abrir " + origem);
        }
        destino.getParentFile().mkdirs();
        long n = 0;
        try {
            OutputStream out = new FileOutputStream(destino);
            try {
                byte[] buf = new byte[8192];
                for (int lidos; (lidos = in.read(buf)) > 0; n += lidos) out.write(buf, 0, lidos);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return n;
    }

    /** Tells the listeners how the upload ended: progress listeners first, then success or failure. */
    @SuppressWarnings("unchecked")
    private void avisar(List<Object> lista) {
        for (Object l : lista) {
            if (erro == null && l instanceof OnProgressListener) {
                ((OnProgressListener<TaskSnapshot>) l).onProgress(new TaskSnapshot());
            }
        }
        for (Object l : lista) {
            if (erro == null && l instanceof OnSuccessListener) {
                ((OnSuccessListener<TaskSnapshot>) l).onSuccess(new TaskSnapshot());
            } else if (erro != null && l instanceof OnFailureListener) {
                ((OnFailureListener) l).onFailure(erro);
            }
        }
    }

    /** A listener added after the end hears the outcome in a later callback. */
    private UploadTask adicionar(final Object listener) {
        if (!terminou) {
            ouvintes.add(listener);
        } else {
            postar(new Runnable() {
                @Override
                public void run() {
                    avisar(Collections.<Object>singletonList(listener));
                }
            });
        }
        return this;
    }

    private static void postar(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return adicionar(listener);
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        return adicionar(listener);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        return adicionar(listener);
    }
}
