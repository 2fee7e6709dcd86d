/*
 * Exercises the barber's account tab: registering and deleting slots, finishing and deleting
 * bookings, posting and deleting photos with likes, and revenue between two dates together with
 * the profile. setUp creates Carlos, logs in as him with permission Barbeiro and opens the home
 * screen on the account tab. abrir taps an entry there and builds the screen from the Intent it
 * started. The agendamento helper seeds one booking in all four trees the screens read: a cart
 * line, the client's and the barber's order copies, and the booked slot, which it links by the id
 * "h" plus the time. Results are checked both on screen and by reading the database.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.adapter.FaceHairHorizontalAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Agendando;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.telas.TelaCadastrarData;
import com.zenravio.software.barbabrava.telas.TelaDetalhesFaturamentoDatasBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidos;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPerfilBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPostarFaceHair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 10 to 13: the logged-in barber's screens, opened from his account tab. */
@RunWith(RobolectricTestRunner.class)
public class BarbeiroTest {

    /**
     * Carlos's generated key; every barber path in the checks is built from it.
     */
    private String carlos;
    /**
     * The home screen, left open on the account tab, whose entries abrir taps.
     */
    private TelaPrincipalButtomNavi tela;

    @Before
    public void setUp() {
        TestSupport.reset();
        carlos = barbeiro("Carlos");
        TestSupport.login(carlos, "Barbeiro");
        tela = abrirHome();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
    }

    @Test
    public void cadastraListaEExcluiHorario() {
        TelaCadastrarData datas = abrir(R.id.txtFragmentoContaBarbeiroDatas, TelaCadastrarData.class);
        // Day 5 with month index 2 is shown as day 5, month 3 and the year, because the screen
        // adds one to the picker's 0-based month.
        escolherData(datas, R.id.txtTelaCadastroDataData, 5);
        assertEquals("5/3/2024", ((EditText) datas.findViewById(R.id.txtTelaCadastroDataData)).getText().toString());
        ((EditText) datas.findViewById(R.id.txtTelaCadastroDataHorario)).setText("09:00");
        // Saves the date and the typed time as a new slot.
        datas.findViewById(R.id.btnTelaCadastroDatasSalvar).performClick();
        TestSupport.idle();
        assertEquals("Cadastro efetuado com sucesso!!!", ShadowToast.getTextOfLatestToast());
        // The new slot appears at row 0 of the screen's own list.
        assertEquals("09:00", texto(linha(datas, R.id.rcvTelaCadastrarDatas, 0), R.id.layoutAgendamentoHorarioText));
        // The slot's key is generated, so its only child is read.
        DataSnapshot horario = TestSupport.ler("AgendamentosHorarios/" + carlos).getChildren().iterator().next();
        assertEquals("5/3/2024", horario.child("data").getValue());
        assertEquals("Disponivel", horario.child("status").getValue());

        // Tapping a slot offers to delete it, and sim confirms.
        linha(datas, R.id.rcvTelaCadastrarDatas, 0).performClick();
        sim();
        assertFalse(TestSupport.ler("AgendamentosHorarios/" + carlos).exists());
        // With no slot left, the screen shows its empty image.
        assertEquals(View.VISIBLE, datas.findViewById(R.id.imvTelaCadastroDataImagenSemData).getVisibility());
    }

    @Test
    public void finalizaEExcluiAgendamento() {
        // Two bookings an hour apart, found later by their times 10:00 and 11:00.
        String finalizado = agendamento("20240305100000", "10:00");
        String excluido = agendamento("20240305110000", "11:00");
        TelaListaAgendamentoBarbeiro lista = abrir(R.id.txtFragmentoContaBarbeiroAgendamentos, TelaListaAgendamentoBarbeiro.class);

        TelaDetalhesPedidos detalhes = detalhes(lista, "10:00");
        assertEquals("Corte", texto(linha(detalhes, R.id.rcvTelaDetalhePedidoLista, 0), R.id.txtLayoutListaServiso));
        detalhes.findViewById(R.id.btnTelaDetalhesPedidosFinalizar).performClick();
        sim();
        assertEquals("Pedido Finalizado com Sucesso!!!", ShadowToast.getTextOfLatestToast());
        DataSnapshot pedido = TestSupport.ler("PedidosRealizadosBarbeiro/" + carlos + "/" + finalizado);
        assertEquals("Realizado", pedido.child("status").getValue());
        // Finishing rewrites dataDia to the current day in yyyyMMdd form, replacing the day taken
        // from the order number.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), pedido.child("dataDia").getValue());
        // One booking remains listed, the 11:00 one.
        assertEquals(1, ((RecyclerView) lista.findViewById(R.id.rcvTelaAgendamentoBarbeiro)).getAdapter().getItemCount());

        detalhes = detalhes(lista, "11:00");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lista); // a closed list no longer follows the bookings
        detalhes.findViewById(R.id.btnTelaDetalhesPedidosExcluir).performClick();
        sim();
        // The count stays 1 because the destroyed list no longer updates, even though the booking
        // is deleted.
        assertEquals(1, ((RecyclerView) lista.findViewById(R.id.rcvTelaAgendamentoBarbeiro)).getAdapter().getItemCount());
        assertEquals("Pedido Excluido com Sucesso!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.ler("PedidosRealizadosBarbeiro/" + carlos + "/" + excluido).exists());
        // Deleting frees the slot h11:00, which the booking's idHorario points to.
        assertEquals("Disponivel", TestSupport.ler("AgendamentosHorarios/" + carlos + "/h11:00/status").getValue());
        // Two cart lines were seeded, one per booking, and only one is left after the deletion.
        assertEquals(1, TestSupport.ler("PedidosAgendados/admin").getChildrenCount());
    }

    @Test
    public void postaFotoComLegendaEExclui() throws Exception {
        // A 40 by 40 PNG written to the cache dir serves as the picked photo.
        File png = new File(tela.getCacheDir(), "corte.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        TelaPostarFaceHair postar = abrir(R.id.txtFragmentoContaBarbeiroPostar, TelaPostarFaceHair.class);
        // escolher hands the file back as the picker's result, which starts the upload.
        escolher(postar, png);
        ((EditText) postar.findViewById(R.id.txtTelaPostarTitulo)).setText("Degradê");
        postar.findViewById(R.id.btnTelaPostaSalvar).performClick();
        // saved while the photo still uploads: the post waits for its address
        assertEquals("Aguarde o envio da foto!", ShadowToast.getTextOfLatestToast());
        // Lets the upload finish, so the second save has the photo address and posts.
        TestSupport.idle();
        postar.findViewById(R.id.btnTelaPostaSalvar).performClick();
        TestSupport.idle();
        assertEquals("Anuncio efetuado com sucesso!", ShadowToast.getTextOfLatestToast());
        // Reads the only post in Publicacoes.
        DataSnapshot post = TestSupport.ler("Publicacoes").getChildren().iterator().next();
        assertEquals("Degradê", post.child("texto").getValue());
        // imagen holds a URI whose path points to an existing file.
        assertTrue(new File(Uri.parse((String) post.child("imagen").getValue()).getPath()).isFile());

        postar = abrir(R.id.txtFragmentoContaBarbeiroPostar, TelaPostarFaceHair.class);
        // Row 0 is the post just made; tapping it opens a delete dialog.
        linha(postar, R.id.rcvTelaPostarFaceHair, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.ler("Publicacoes/" + post.getKey()).exists());

        // two hearts tapped before the database answers: each post gets its like
        for (int i = 0; i < 6; i++) publicacao(carlos, "Carlos", "Corte " + i);
        // Six posts make sure that rows 0 and 1 both exist as laid-out children.
        RecyclerView lista = abrir(R.id.txtFragmentoContaBarbeiroPostar, TelaPostarFaceHair.class).findViewById(R.id.rcvTelaPostarFaceHair);
        lista.getChildAt(0).findViewById(R.id.imvLayoutFaceHairHorizontalCoracao).performClick();
        lista.getChildAt(1).findViewById(R.id.imvLayoutFaceHairHorizontalCoracao).performClick();
        TestSupport.idle();
        // One Like child is expected for each heart tapped.
        assertEquals(2, TestSupport.ler("Like").getChildrenCount());
        // scrolling keeps one like listener per row
        assertEquals(0, TestSupport.ouvintesAoRolar(lista, FaceHairHorizontalAdapter.class));

        // left while the photo uploads
        tela.findViewById(R.id.txtFragmentoContaBarbeiroPostar).performClick();
        // Kept as a controller so its lifecycle can be driven to destroy while the upload is still
        // pending.
        ActivityController<TelaPostarFaceHair> saindo = Robolectric.buildActivity(TelaPostarFaceHair.class,
                proxima(tela, TelaPostarFaceHair.class)).setup();
        escolher(saindo.get(), png);
        // The screen is torn down before idle, so the upload completes after it is gone; the test
        // expects nothing to throw.
        saindo.pause().stop().destroy();
        TestSupport.idle();
    }

    /**
     * Taps the image view, then answers the picker Intent it started with RESULT_OK and the file
     * Uri, as a picker app would.
     */
    private static void escolher(TelaPostarFaceHair postar, File png) {
        postar.findViewById(R.id.imvTelaPostarImagen).performClick();
        shadowOf(postar).receiveResult(shadowOf(postar).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void faturamentoEntreDatasEPerfil() {
        // Three bookings of 35.25 each. The first two are finished with dataDia in two different
        // months, and the third stays in Espera.
        finalizar(agendamento("20240301100000", "10:00"), "20240305");
        finalizar(agendamento("20240401100000", "11:00"), "20240405");
        agendamento("20240306100000", "12:00");
        TelaDetalhesFaturamentoDatasBarbeiro faturamento = abrir(R.id.txtFragmentoContaBarbeiroFaturamento,
                TelaDetalhesFaturamentoDatasBarbeiro.class);
        // The range runs from day 1 to day 31 of the picker's month and covers only the first
        // finish day.
        escolherData(faturamento, R.id.imvTelaDetalhesFaturamentoDatasBarbeiroDataInicial, 1);
        escolherData(faturamento, R.id.imvTelaDetalhesFaturamentoDatasBarbeiroDataFinal, 31);
        View raiz = faturamento.getWindow().getDecorView();
        // One finished booking falls in range, giving R$ 35.25 and 1 service. The later finish is
        // outside the range, and the unfinished booking is not counted even though its dataDia
        // falls inside it.
        assertEquals("R$ 35.25", texto(raiz, R.id.txtTelaDetalhesFaturamentoDatasBarbeiroValor));
        assertEquals("1", texto(raiz, R.id.txtTelaDetalhesFaturamentoDatasBarbeiroServicos));

        // A post by Carlos, so the profile's list has a row to show.
        publicacao(carlos, "Carlos", "Navalhado");
        TelaPerfilBarbeiro perfil = abrir(R.id.txtFragmentoContaBarbeiroPerfil, TelaPerfilBarbeiro.class);
        assertEquals("Carlos", texto(raiz = perfil.getWindow().getDecorView(), R.id.txtTelaPerfilBarbeiroNome));
        assertEquals("Barba", texto(raiz, R.id.txtTelaPerfilBarbeiroEspecialidade));
        assertEquals("Navalhado", texto(linha(perfil, R.id.rcvTelaPerfilBarbeiro, 0), R.id.layoutFaceHairTitulo));
        TestSupport.reset(); // without a stored id the revenue screen opens without querying
        Robolectric.buildActivity(TelaDetalhesFaturamentoDatasBarbeiro.class).setup();
    }

    /**
     * proxima returns the Intent the tab started for classe; the idle lets the screen load its
     * data.
     */
    private <T extends Activity> T abrir(int entrada, Class<T> classe) {
        tela.findViewById(entrada).performClick();
        T aberta = Robolectric.buildActivity(classe, proxima(tela, classe)).setup().get();
        TestSupport.idle();
        return aberta;
    }

    /**
     * Finds the row by its time text rather than by position.
     */
    private TelaDetalhesPedidos detalhes(TelaListaAgendamentoBarbeiro lista, String horario) {
        linha(lista, R.id.rcvTelaAgendamentoBarbeiro, indiceDe(lista, R.id.rcvTelaAgendamentoBarbeiro,
                R.id.laoytListaPedidosNomeHorario, horario)).performClick();
        TelaDetalhesPedidos detalhes = Robolectric.buildActivity(TelaDetalhesPedidos.class,
                proxima(lista, TelaDetalhesPedidos.class)).setup().get();
        TestSupport.idle();
        return detalhes;
    }

    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Taps the view that opens the date picker and picks a day of March 2024. */
    private static void escolherData(Activity tela, int id, int dia) {
        tela.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2; see cadastraListaEExcluiHorario for how the screen displays it.
        picker.updateDate(2024, 2, dia);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The admin's booking of a haircut with Carlos as NovoAgendarFragment.caixaComfirma and editarServico save it. */
    private String agendamento(String numero, String horario) {
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        Agendando corte = new Agendando();
        corte.setIdUsuario("admin");
        corte.setPedido(numero);
        corte.setServico("Corte");
        corte.setValor(35.25);
        corte.setIdBarbeiro(carlos);
        corte.setStatus("Espera");
        corte.setId(referencia.push().getKey());
        referencia.child("PedidosAgendados").child("admin").child(corte.getId()).setValue(corte);
        Pedidos p = new Pedidos();
        p.setNome("Administrador");
        p.setFone("11987654321");
        p.setIdUsuario("admin");
        p.setNomeBarbeiro("Carlos");
        // data is the same for every booking; only dataDia follows the order number.
        p.setData("5/2/2024");
        p.setDataDia(numero.substring(0, 8));
        p.setHorario(horario);
        p.setStatus("Espera");
        p.setNumeroPedido(numero);
        p.setImagen("null");
        p.setImagenBarbeiro("null");
        p.setIdBarbeiro(carlos);
        // idHorario, "h" plus the time, equals the id of the slot written below, which is how
        // deleting a booking finds its slot.
        p.setIdHorario("h" + horario);
        p.setStatusNotificacao("falso");
        p.setStatusPromocao("Espera");
        p.setValor(35.25);
        p.setId(referencia.push().getKey());
        referencia.child("PedidosRealizados").child("admin").child(p.getId()).setValue(p);
        referencia.child("PedidosRealizadosBarbeiro").child(carlos).child(p.getId()).setValue(p);
        AgendamentoHorario vaga = new AgendamentoHorario();
        vaga.setId("h" + horario);
        vaga.setIdBarbeiro(carlos);
        vaga.setData("5/2/2024");
        vaga.setHorario(horario);
        // The slot stays Agendado while the booking stands.
        vaga.setStatus("Agendado");
        referencia.child("AgendamentosHorarios").child(carlos).child(vaga.getId()).setValue(vaga);
        return p.getId();
    }

    /** What TelaDetalhesPedidos writes when the barber finishes the order on dataDia. */
    private void finalizar(String id, String dataDia) {
        // Only status and dataDia are written, and only on the barber's copy; the client's copy
        // stays in Espera.
        DatabaseReference barbeiro = ConfiguracaoFirebase.getFirebase().child("PedidosRealizadosBarbeiro").child(carlos).child(id);
        barbeiro.child("status").setValue("Realizado");
        barbeiro.child("dataDia").setValue(dataDia);
    }
}
