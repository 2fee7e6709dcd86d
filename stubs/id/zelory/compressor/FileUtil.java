// Stand-in for id.zelory:compressor 1.0.x FileUtil (not served): copies picked content (a content:// or file:// Uri) into a file in the cache dir.
package id.zelory.compressor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    public static File from(Context context, Uri uri) throws IOException {
        InputStream entrada = context.getContentResolver().openInputStream(uri);
        if (entrada == null) {
            throw new IOException("Nao foi possivel abrir " + uri);
        }
        File pasta = new File(context.getCacheDir(), "selecionadas");
        pasta.mkdirs();
        File destino = new File(pasta, nomeDe(context, uri));
        try (InputStream in = entrada; OutputStream saida = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
        }
        return destino;
    }

    private static String nomeDe(Context context, Uri uri) {
        String nome = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nome = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (nome == null) {
            nome = uri.getLastPathSegment();
        }
        if (nome == null || nome.isEmpty()) {
            nome = "imagem";
        }
        // Um nome de exibicao nao pode sair da pasta
        return new File(nome).getName();
    }
}
