/*
 * Tests admin screens reached from the account tab: creating, listing and deleting a promotion
 * with an image, handling a user's birthday coupon, and editing the shop's number and cover image.
 * setUp logs in as admin and opens the account tab on a fresh main activity kept in tela, and each
 * test drives it by clicks. Results are checked through toast text and TestSupport.ler reads of
 * database paths. escolheImagem answers an image picker with a real PNG file on disk, so a stored
 * image URI can be checked as an existing file. Screens started as separate activities are built
 * from the intent the previous screen started.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.adapter.ListaPromocaoUsuarioAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.PromocaoEfetuada;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaEditarPerfilBarbearia;
import com.zenravio.software.barbabrava.telas.TelaListaPromocaoUsuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jobs 18, 19 and 21 from the admin's account: promotions, coupons per user, the shop profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PromocaoAdminTest {

    /**
     * Main activity built fresh for each test after the admin login.
     */
    private TelaPrincipalButtomNavi tela;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Login comes before the activity is built, so the account tab opens in its admin form.
        TestSupport.login("admin", "Admin");
        tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
    }

    @Test
    public void criaPromocaoComImagemListaEExclui() throws Exception {
        tela.findViewById(R.id.txtTelaContoAdminCriarPromocao).performClick();
        TestSupport.idle();
        ((Spinner) tela.findViewById(R.id.spinnerFragmentoCriarPromocoes)).setSelection(1);
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarNomePromocao)).setText("Fidelidade");
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarDescricaoPromocao)).setText("3 cortes");
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarDescricaoPremio)).setText("Corte grátis");
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarQnt)).setText("3");
        tela.findViewById(R.id.imvFragmentoCriarPromocao).performClick();
        escolheImagem(tela);
        TestSupport.idle();
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarValor)).setText(".");
        tela.findViewById(R.id.btnFragmentoCriarPromocao).performClick();
        assertEquals("Valor ou quantidade inválidos!!!", ShadowToast.getTextOfLatestToast());
        ((EditText) tela.findViewById(R.id.txtFragmentoCriarValor)).setText("");
        tela.findViewById(R.id.btnFragmentoCriarPromocao).performClick();
        TestSupport.idle();
        assertEquals("Promoção efetuada com sucesso!!!", ShadowToast.getTextOfLatestToast());
        // Exactly one promotion node. Its stored imagen is a URI string whose path must be an
        // existing file, which shows the picked image was copied or uploaded somewhere readable.
        assertEquals(1, TestSupport.ler("Promocao").getChildrenCount());
        DataSnapshot promocao = TestSupport.ler("Promocao").getChildren().iterator().next();
        assertEquals("Quantidade", promocao.child("tipo").getValue());
        assertTrue(new File(Uri.parse((String) promocao.child("imagen").getValue()).getPath()).isFile());

        // Reopening the screen reloads its list. Tapping the row asks to confirm, and the positive
        // button deletes the promotion, so the whole Promocao node is gone and the adapter is
        // empty.
        tela.findViewById(R.id.txtTelaContoAdminCriarPromocao).performClick();
        TestSupport.idle();
        RecyclerView lista = tela.findViewById(R.id.rcvFragmentoCriarPromocao);
        View linha = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fidelidade", ((TextView) linha.findViewById(R.id.txtLayoutListaPromocoesNome)).getText().toString());
        linha.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.ler("Promocao").exists());
        assertEquals(0, lista.getAdapter().getItemCount());

        // the admin leaves while a picked image uploads; then the promotion types change
        tela.findViewById(R.id.imvFragmentoCriarPromocao).performClick();
        escolheImagem(tela);
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_home);
        // Forces the tab change to finish before idle delivers the upload and listener results.
        tela.getSupportFragmentManager().executePendingTransactions();
        TestSupport.idle();
        ConfiguracaoFirebase.getFirebase().child("TipoPromocao").child("5").child("tipo").setValue("Combo");
        TestSupport.idle();
    }

    @Test
    public void cupomDeAniversarioWhatsEFinalizar() {
        // Today's yyyyMM, e.g. "202403", makes the coupon this month's birthday coupon.
        String aniversario = new SimpleDateFormat("yyyyMM").format(new Date());
        Usuarios ana = new Usuarios();
        ana.setId("ana");
        ana.setNome("Ana");
        ana.setWhats("11912345678");
        ana.setAniversario(aniversario);
        ana.setImagen("null");
        ana.setPermicao("Usuario");
        ConfiguracaoFirebase.getFirebase().child("Usuarios").child("ana").setValue(ana);
        PromocaoEfetuada cupom = new PromocaoEfetuada();
        // The coupon id is the user id plus that month, and the status read later uses the same
        // path.
        cupom.setId("ana" + aniversario);
        cupom.setIdUsuario("ana");
        cupom.setNomePromocao("Aniversário");
        cupom.setDescricaoPremio("Barba grátis");
        cupom.setStatus("Aniversario");
        ConfiguracaoFirebase.getFirebase().child("PromocaoEfetuada").child(cupom.getId()).setValue(cupom);

        tela.findViewById(R.id.txtTelaContoAdminListaPromocaoUsuario).performClick();
        // The list screen is built from the intent the account tab started.
        TelaListaPromocaoUsuario lista = Robolectric.buildActivity(TelaListaPromocaoUsuario.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        RecyclerView recycler = lista.findViewById(R.id.rcvTelaListaPromocaoUsuario);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        Dialog caixa = ShadowDialog.getLatestDialog();
        // The button must start an ACTION_VIEW intent on the WhatsApp send URL, with the user's
        // stored number behind a fixed prefix.
        caixa.findViewById(R.id.imvLayoutCaixaPromocaoUsuarioWhats).performClick();
        Intent whats = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://api.whatsapp.com/send?l=pt_pt&phone=5511912345678",
                whats.getAction() + " " + whats.getDataString());

        // Finishing needs a confirmation, whose positive button writes the result.
        caixa.findViewById(R.id.btnLayoutCaixaPromocaoUsuarioFinalizar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Realizado", TestSupport.ler("PromocaoEfetuada/ana" + aniversario + "/status").getValue());
        // the same month a year on
        assertEquals(String.valueOf(Integer.parseInt(aniversario) + 100), TestSupport.ler("Usuarios/ana/aniversario").getValue());
        // A finished coupon drops out of the list.
        assertEquals(0, recycler.getAdapter().getItemCount());

        // a long list scrolled back and forth keeps one listener per row
        for (int i = 0; i < 12; i++) {
            cupom.setId("ana" + i);
            ConfiguracaoFirebase.getFirebase().child("PromocaoEfetuada").child(cupom.getId()).setValue(cupom);
        }
        TestSupport.idle();
        assertEquals(0, TestSupport.ouvintesAoRolar(recycler, ListaPromocaoUsuarioAdapter.class));
    }

    @Test
    public void editaNumeroECapaDaBarbearia() throws Exception {
        // The button opens TelaEditarPerfilBarbearia, which abrir builds from the started intent.
        tela.findViewById(R.id.txtTelaContaAdminEditarPerfil).performClick();
        TelaEditarPerfilBarbearia perfil = abrir();
        EditText numero = perfil.findViewById(R.id.txtTelaEditarPerfilBarbeariaNumero);
        // The field is filled with the stored number before any edit.
        assertEquals("11987654321", numero.getText().toString());
        numero.setText("11900001111");
        perfil.findViewById(R.id.btnTelaEditarPerfilBarbeariaSalvarNumero).performClick();
        // Read without idle, so the save must have written the number to the database
        // synchronously.
        assertEquals("11900001111", TestSupport.ler("PerfilBarbearia/1/numero").getValue());

        tela.findViewById(R.id.txtTelaContaAdminEditarPerfil).performClick();
        perfil = abrir();
        // After the picked cover uploads, the screen finishes itself. The stored imagemCapas must
        // then be a URI of an existing file.
        perfil.findViewById(R.id.imvTelaEditarPerfilBarbearia).performClick();
        escolheImagem(perfil);
        TestSupport.idle();
        assertTrue(perfil.isFinishing());
        assertTrue(new File(Uri.parse((String) TestSupport.ler("PerfilBarbearia/1/imagemCapas").getValue()).getPath()).isFile());
    }

    /**
     * Builds the profile screen from the intent the account tab started last, then idles so its
     * stored values load into the fields.
     */
    private TelaEditarPerfilBarbearia abrir() {
        TelaEditarPerfilBarbearia perfil = Robolectric.buildActivity(TelaEditarPerfilBarbearia.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        return perfil;
    }

    /** Answers the picker the screen started with a small real PNG; the upload runs on the next idle. */
    private static void escolheImagem(Activity activity) throws Exception {
        // A 40×30 ARGB bitmap written as PNG to a temp file. The quality of 100 does not matter
        // for the lossless PNG format.
        File png = File.createTempFile("capa", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pending picker intent with RESULT_OK and the file's URI, as a gallery would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }
}
