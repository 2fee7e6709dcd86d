/*
 * Checks that the admin's general and per-barber revenue screens count, for a March 2024 range,
 * only the order whose dataDia falls in March. pedidoFinalizado writes two finished orders
 * straight to the database. Each has a calendar date one month before its dataDia, so the totals
 * show that the range filters on dataDia. Helpers from HomeTest and ServicosAgendamentoTest open
 * the home screen, create barbers, take started intents and find dialog rows, and escolherData
 * sets each end of the range through the date picker. The last block reopens the barber picker
 * during a load and cancels it, then expects a row tap to still open the order details.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.abrirHome;
import static com.zenravio.software.barbabrava.HomeTest.barbeiro;
import static com.zenravio.software.barbabrava.HomeTest.proxima;
import static com.zenravio.software.barbabrava.HomeTest.texto;
import static com.zenravio.software.barbabrava.ServicosAgendamentoTest.linhaCom;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.telas.TelaDetalheFaturamentoBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaDetalheFaturamentoGeral;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidosUsuarios;
import com.zenravio.software.barbabrava.telas.TelaRelatorios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 20: the admin's general and per-barber revenue over a range in March (a one-digit month)
 * list the order finished in March.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatoriosTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.login("admin", "Admin");
    }

    @Test
    public void faturamentoDeMarcoListaOPedidoFinalizadoEmMarco() {
        // barbeiro's return value is used as the barber id under which the orders are stored.
        String idBarbeiro = barbeiro("Carlos");
        // The first order is dated 5/2 but finished 20240305 at 35.0. The second is dated 5/3 but
        // finished 20240405 at 50.0. A 1–31 March range must keep only the first, giving "R$
        // 35.00" and a count of 1.
        pedidoFinalizado(idBarbeiro, "5/2/2024", "20240305", 35.0);
        pedidoFinalizado(idBarbeiro, "5/3/2024", "20240405", 50.0);
        TelaPrincipalButtomNavi tela = abrirHome();
        ((BottomNavigationView) tela.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
        tela.findViewById(R.id.txtTelaContoAdminRelatorios).performClick();
        TelaRelatorios relatorios = Robolectric.buildActivity(TelaRelatorios.class,
                proxima(tela, TelaRelatorios.class)).setup().get();

        relatorios.findViewById(R.id.txtTelaRelatoriosFaturamentoGeral).performClick();
        TelaDetalheFaturamentoGeral geral = Robolectric.buildActivity(TelaDetalheFaturamentoGeral.class,
                proxima(relatorios, TelaDetalheFaturamentoGeral.class)).setup().get();
        TestSupport.idle();
        // Both ends go through escolherData, so the range is 1 to 31 March 2024.
        escolherData(geral, R.id.imvTelaDetalheFaturamentoGeralDataInicial, 1);
        escolherData(geral, R.id.imvTelaDetalheFaturamentoGeralDataFinal, 31);
        // The total shows two decimals, while the row shows the order's client name and its data
        // field, not dataDia.
        assertEquals("R$ 35.00", texto(geral.getWindow().getDecorView(), R.id.txtTelaDetalheFaturamentoGeralSaldo));
        assertEquals("1", texto(geral.getWindow().getDecorView(), R.id.txtTelaDetalheFaturamentoGeralServicos));
        RecyclerView lista = geral.findViewById(R.id.rcvTelaDetalheFaturamentoGeral);
        assertEquals("Administrador", texto(lista.getChildAt(0), R.id.txtLayoutRelatorioServicosCliente));
        assertEquals("5/2/2024", texto(lista.getChildAt(0), R.id.txtLayoutRelatorioServicosData));

        relatorios.findViewById(R.id.txtTelaRelatoriosFaturamentoBarbeiro).performClick();
        TelaDetalheFaturamentoBarbeiro porBarbeiro = Robolectric.buildActivity(TelaDetalheFaturamentoBarbeiro.class,
                proxima(relatorios, TelaDetalheFaturamentoBarbeiro.class)).setup().get();
        // The barber is picked from a dialog before any range is set.
        porBarbeiro.findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroBarbeiro).performClick();
        TestSupport.idle();
        linhaCom(ShadowDialog.getLatestDialog(), R.id.txtLayoutListaBarbeiroNome, "Carlos").performClick();
        TestSupport.idle();
        escolherData(porBarbeiro, R.id.imvTelaDetalhesFaturamentoBarbeiroDataInicial, 1);
        escolherData(porBarbeiro, R.id.imvTelaDetalhesFaturamentoBarbeiroDataFinal, 31);
        assertEquals("R$ 35.00", texto(porBarbeiro.getWindow().getDecorView(), R.id.txtTelaDetalheFaturamentoBarbeiroSaldo));
        lista = porBarbeiro.findViewById(R.id.rcvTelaDetalhesFaturamentoBarbeiro);
        assertEquals(1, lista.getAdapter().getItemCount());
        // The row value is the raw double as text, "35.0", unlike the formatted total.
        assertEquals("35.0", texto(lista.getChildAt(0), R.id.txtLayoutRelatorioServicosValor));

        // the barber list reopened while Carlos's orders load, then closed with Back: a tap opens the order
        porBarbeiro.findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroBarbeiro).performClick();
        TestSupport.idle();
        linhaCom(ShadowDialog.getLatestDialog(), R.id.txtLayoutListaBarbeiroNome, "Carlos").performClick();
        porBarbeiro.findViewById(R.id.imvTelaDetalhesFaturamentoBarbeiroBarbeiro).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idle();
        // The tap must start the order details screen, which proxima is given as the expected
        // class.
        lista.getChildAt(0).performClick();
        proxima(porBarbeiro, TelaDetalhesPedidosUsuarios.class);
    }

    /** Taps the calendar icon and sets a day of March 2024 in the date picker. */
    private static void escolherData(Activity tela, int idIcone, int dia) {
        tela.findViewById(idIcone).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 2 is March.
        picker.updateDate(2024, 2, dia);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** An admin's booking as NovoAgendarFragment saves it, after TelaDetalhesPedidos finished it on dataDia. */
    private static void pedidoFinalizado(String idBarbeiro, String data, String dataDia, double valor) {
        // Fields set as an admin's own booking has them once it is finished, with status
        // "Realizado" and the finishing day in dataDia.
        Pedidos p = new Pedidos();
        p.setNome("Administrador");
        p.setFone("11987654321");
        p.setIdUsuario("admin");
        p.setNomeBarbeiro("Carlos");
        p.setData(data);
        p.setHorario("10:00");
        // The order number is dataDia followed by a fixed suffix, e.g. 20240305100000.
        p.setNumeroPedido(dataDia + "100000");
        p.setImagen("null");
        p.setImagenBarbeiro("null");
        p.setIdBarbeiro(idBarbeiro);
        // The slot id is derived from dataDia, so the two orders get different slots.
        p.setIdHorario("h" + dataDia);
        p.setStatusNotificacao("falso");
        p.setStatusPromocao("Espera");
        p.setValor(valor);
        p.setStatus("Realizado");
        p.setDataDia(dataDia);
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // One pushed key names both copies, so the barber's record and the admin's record refer to
        // the same order.
        p.setId(referencia.push().getKey());
        referencia.child("PedidosRealizadosBarbeiro").child(idBarbeiro).child(p.getId()).setValue(p);
        // Only the admin's copy gets statusPromocao "falso"; the barber's copy was saved with
        // "Espera".
        p.setStatusPromocao("falso");
        referencia.child("PedidosRealizados").child("admin").child(p.getId()).setValue(p);
    }
}
