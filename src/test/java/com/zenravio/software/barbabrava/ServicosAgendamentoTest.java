/*
 * Checks that a service the admin registers for one barber is offered on the booking tab only when
 * that barber is chosen. cadastrarServico goes through the account tab's service screen, picks the
 * barber by name in its spinner and checks the toast. A first attempt, made before any barber
 * exists, must fail. After services for two barbers are saved, the booking tab picks one barber,
 * and the service dialog must list just his service. Choosing it fills the cart and the total.
 * linhaCom finds a dialog row by its text and is also used by RelatoriosTest.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.abrirHome;
import static com.zenravio.software.barbabrava.HomeTest.barbeiro;
import static com.zenravio.software.barbabrava.HomeTest.proxima;
import static com.zenravio.software.barbabrava.HomeTest.texto;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenravio.software.barbabrava.telas.TelaCadastrarServico;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15 and 7: a service the admin registers for a barber is offered when booking with that
 * barber, and only with him.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicosAgendamentoTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.login("admin", "Admin");
    }

    @Test
    public void agendamentoMostraSoOsServicosDoBarbeiroEscolhido() {
        TelaPrincipalButtomNavi tela = abrirHome();
        BottomNavigationView navigation = tela.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
        // With no barber yet the spinner has no item to select, so saving must give the required
        // fields toast.
        cadastrarServico(tela, "Carlos", "Corte degradê", "30", "Preencha todos os campos obrigatorios!!!"); // no barber yet
        barbeiro("Carlos");
        String pedro = barbeiro("Pedro");
        cadastrarServico(tela, "Carlos", "Corte degradê", "30", "Cadastro efetuado com sucesso!!!");
        // The comma decimal "20,50" must be stored as the number 20.5.
        cadastrarServico(tela, "Pedro", "Barba completa", "20,50", "Cadastro efetuado com sucesso!!!");
        // Delta 0 demands an exact match with 20.5.
        assertEquals(20.5, TestSupport.ler("ListaServicos/" + pedro).getChildren().iterator().next().child("valor").getValue(Double.class), 0);

        navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        tela.findViewById(R.id.imvNovoAgendarFragmentoEquipe).performClick();
        TestSupport.idle();
        linhaCom(ShadowDialog.getLatestDialog(), R.id.txtLayoutListaBarbeiroNome, "Carlos").performClick();
        TestSupport.idle();
        tela.findViewById(R.id.imvNovoAgendarFragmentoServicos).performClick();
        TestSupport.idle();

        Dialog servicos = ShadowDialog.getLatestDialog();
        // One item, although two services now exist, because only the chosen barber's service is
        // listed.
        assertEquals(1, ((RecyclerView) servicos.findViewById(R.id.rcvLayoutCaixaListaBarbeiro)).getAdapter().getItemCount());
        linhaCom(servicos, R.id.txtLayoutListaServiso, "Corte degradê").performClick();
        TestSupport.idle();

        RecyclerView carrinho = tela.findViewById(R.id.rcvNovoAgendarFragmentoServicos);
        assertEquals(1, carrinho.getAdapter().getItemCount());
        assertEquals("Corte degradê", texto(carrinho.getChildAt(0), R.id.txtLayoutServicosAgendadosServico));
        // The total is shown with two decimals, "30.00" for a value of 30.
        assertEquals("30.00", ((TextView) tela.findViewById(R.id.txtNovoAgandarFragmentoValor)).getText().toString());
    }

    /** Minha Conta (admin) -> serviços: picks the barber in the spinner and saves the service. */
    private static void cadastrarServico(TelaPrincipalButtomNavi tela, String barbeiro, String nome, String valor, String aviso) {
        tela.findViewById(R.id.txtTelaContoAdminServicos).performClick();
        TelaCadastrarServico cadastro = Robolectric.buildActivity(TelaCadastrarServico.class,
                proxima(tela, TelaCadastrarServico.class)).setup().get();
        TestSupport.idle();
        Spinner spinner = cadastro.findViewById(R.id.spinnerTelaCadastrarServico);
        // Selects the entry whose text equals the barber's name. If none matches, the spinner
        // keeps its default, as in the first call where it is empty.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (barbeiro.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        ((EditText) cadastro.findViewById(R.id.txtTelaCadastrarServicosNome)).setText(nome);
        ((EditText) cadastro.findViewById(R.id.txtTelaCadastrarServicosValor)).setText(valor);
        cadastro.findViewById(R.id.btnTelaCadastrarServicosSalvar).performClick();
        TestSupport.idle();
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches only the rows currently laid out in rcvLayoutCaixaListaBarbeiro, which both the
     * barber and service dialogs use. It throws an AssertionError naming the text when no row
     * matches.
     */
    static View linhaCom(Dialog dialogo, int idTexto, String texto) {
        RecyclerView lista = dialogo.findViewById(R.id.rcvLayoutCaixaListaBarbeiro);
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Compares the text of the view idTexto inside each row and returns the first match.
            if (texto.equals(texto(lista.getChildAt(i), idTexto))) return lista.getChildAt(i);
        }
        throw new AssertionError(texto + " não está na lista");
    }
}
