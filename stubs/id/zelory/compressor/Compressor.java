// Stand-in for id.zelory:compressor 1.0.x Compressor (not served): scales a picture down to at most 612x816 and saves it as JPEG in the cache dir.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {

    private static final int LARGURA_MAXIMA = 612;
    private static final int ALTURA_MAXIMA = 816;
    private static final int QUALIDADE = 80;

    private final Context context;

    private Compressor(Context context) {
        this.context = context;
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context.getApplicationContext());
    }

    /** Devolve a copia reduzida, ou null quando o arquivo nao e uma imagem. */
    public File compressToFile(File arquivo) {
        BitmapFactory.Options medidas = new BitmapFactory.Options();
        medidas.inJustDecodeBounds = true;
        ler(arquivo, medidas);
        if (medidas.outWidth <= 0 || medidas.outHeight <= 0) {
            return null;
        }

        float escala = Math.min(1f, Math.min((float) LARGURA_MAXIMA / medidas.outWidth,
                (float) ALTURA_MAXIMA / medidas.outHeight));
        int largura = Math.max(1, Math.round(medidas.outWidth * escala));
        int altura = Math.max(1, Math.round(medidas.outHeight * escala));

        // Le a imagem ja reduzida por potencias de 2 para poupar memoria; o ajuste fino vem depois.
        BitmapFactory.Options leitura = new BitmapFactory.Options();
        leitura.inSampleSize = 1;
        while (medidas.outWidth / (leitura.inSampleSize * 2) >= largura
                && medidas.outHeight / (leitura.inSampleSize * 2) >= altura) {
            leitura.inSampleSize *= 2;
        }
        Bitmap original = ler(arquivo, leitura);
        if (original == null) {
            return null;
        }
        // Unlike Compressor, which turns the picture by its EXIF orientation, this copy is scaled
        // as decoded, so a photo taken sideways stays sideways.
        Bitmap reduzida = Bitmap.createScaledBitmap(original, largura, altura, true);

        File pasta = new File(context.getCacheDir(), "comprimidas");
        pasta.mkdirs();
        String nome = arquivo.getName();
        int ponto = nome.lastIndexOf('.');
        File destino = new File(pasta, (ponto > 0 ? nome.substring(0, ponto) : nome) + ".jpg");
        try (FileOutputStream saida = new FileOutputStream(destino)) {
            reduzida.compress(Bitmap.CompressFormat.JPEG, QUALIDADE, saida);
        } catch (IOException e) {
            throw new RuntimeException("Nao foi possivel gravar " + destino, e);
        }
        return destino;
    }

    private static Bitmap ler(File arquivo, BitmapFactory.Options opcoes) {
        try (FileInputStream entrada = new FileInputStream(arquivo)) {
            return BitmapFactory.decodeStream(entrada, null, opcoes);
        } catch (IOException e) {
            return null;
        }
    }
}
