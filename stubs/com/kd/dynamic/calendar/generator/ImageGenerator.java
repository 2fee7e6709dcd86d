// Stand-in for com.kd.dynamic.calendar.generator ImageGenerator (not served): draws the day of month and the month's short name (pt-BR) on a calendar drawable.
package com.kd.dynamic.calendar.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ImageGenerator {

    private final Context context;
    // Tamanhos e posicoes em dp, como os numeros que as telas passam.
    private int largura;
    private int altura;
    private float tamanhoDia;
    private float tamanhoMes;
    private int posicaoDia;
    private int posicaoMes;
    private int corDia;
    private int corMes;

    public ImageGenerator(Context context) {
        this.context = context;
    }

    public void setIconSize(int largura, int altura) {
        this.largura = largura;
        this.altura = altura;
    }

    public void setDateSize(float tamanho) {
        this.tamanhoDia = tamanho;
    }

    public void setMonthSize(float tamanho) {
        this.tamanhoMes = tamanho;
    }

    /** Linha de base (y) do dia, de cima do icone. */
    public void setDatePosition(int y) {
        this.posicaoDia = y;
    }

    /** Linha de base (y) do mes, de cima do icone. */
    public void setMonthPosition(int y) {
        this.posicaoMes = y;
    }

    public void setDateColor(int cor) {
        this.corDia = cor;
    }

    public void setMonthColor(int cor) {
        this.corMes = cor;
    }

    public Bitmap generateDateImage(Calendar data, int drawableId) {
        float densidade = context.getResources().getDisplayMetrics().density;
        int w = Math.max(1, Math.round(largura * densidade));
        int h = Math.max(1, Math.round(altura * densidade));
        Bitmap imagem = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagem);

        Drawable fundo = ContextCompat.getDrawable(context, drawableId);
        fundo.setBounds(0, 0, w, h);
        fundo.draw(canvas);

        String mes = new DateFormatSymbols(new Locale("pt", "BR")).getShortMonths()[data.get(Calendar.MONTH)].replace(".", "");
        mes = mes.substring(0, 1).toUpperCase(new Locale("pt", "BR")) + mes.substring(1);

        escrever(canvas, String.valueOf(data.get(Calendar.DAY_OF_MONTH)), tamanhoDia * densidade, corDia, posicaoDia * densidade);
        escrever(canvas, mes, tamanhoMes * densidade, corMes, posicaoMes * densidade);
        return imagem;
    }

    private void escrever(Canvas canvas, String texto, float tamanho, int cor, float y) {
        Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincel.setTextAlign(Paint.Align.CENTER);
        pincel.setTextSize(tamanho);
        pincel.setColor(cor);
        canvas.drawText(texto, canvas.getWidth() / 2f, y, pincel);
    }
}
