/*
 * Follows one user through the coupon flow, from orders to the admin's list. It writes a user
 * whose birthday month is the current month, a quantity promotion and a birthday promotion, and
 * two waiting orders for one barber. A barber finishes both orders on the details screen, the user
 * then opens the account tab twice, and finally the admin opens the per-user coupon list. One main
 * activity is kept throughout, and TestSupport.login switches the session between steps before the
 * tab is selected again.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidos;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoUsuario;
import com.zenravio.software.barbabrava.telas.TelaListaPromocaoUsuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jobs 8 and 9 from the user's account: "Meus agendamentos", and the coupons earned with finished
 * orders (counted once) and in the birthday month (made once), listed for the admin.
 */
@RunWith(RobolectricTestRunner.class)
public class ContaUsuarioTest {

    /**
     * Root reference shared by the test body and the promocao helper.
     */
    private final DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void pedidosFinalizadosEAniversarioDaoCuponsUmaVez() {
        // a user whose birthday month is now (as CadastrarUsuarioFragment writes it), two promotions
        // (as CriarPromocaoFragment writes them) and two booked orders (as NovoAgendarFragment writes them)
        Usuarios ana = new Usuarios();
        ana.setId("ana");
        ana.setNome("Ana");
        ana.setPermicao("Usuario");
        // Formatted as yyyyMM from the current date, so the birthday month matches whenever the
        // test runs.
        ana.setAniversario(new SimpleDateFormat("yyyyMM").format(new Date()));
        firebase.child("Usuarios").child("ana").setValue(ana);
        // p1 has qnt 2, matching the two orders finished below; p2 is the Aniversário type with
        // qnt 0.
        promocao("p1", "Quantidade", 2, "Corte grátis");
        promocao("p2", "Aniversário", 0, "Barba grátis");
        for (String id : new String[]{"pedido1", "pedido2"}) {
            Pedidos p = new Pedidos();
            p.setId(id);
            p.setNumeroPedido(id);
            p.setIdUsuario("ana");
            p.setIdBarbeiro("carlos");
            p.setIdHorario("h-" + id);
            p.setStatus("Espera");
            p.setStatusPromocao("Espera");
            p.setValor(30.0);
            // Each order is stored twice with the same id, once under the user and once under the
            // barber.
            firebase.child("PedidosRealizados").child("ana").child(id).setValue(p);
            firebase.child("PedidosRealizadosBarbeiro").child("carlos").child(id).setValue(p);
        }
        TestSupport.idle();

        // the barber finishes both orders on TelaDetalhesPedidos (intent as TelaListaAgendamentoBarbeiro makes it)
        for (String id : new String[]{"pedido1", "pedido2"}) {
            // The order id travels as both numero and id, with the slot id and the client id
            // beside it.
            Intent intent = new Intent().putExtra("numero", id).putExtra("id", id)
                    .putExtra("idHorario", "h-" + id).putExtra("idCliente", "ana");
            TelaDetalhesPedidos detalhes = Robolectric.buildActivity(TelaDetalhesPedidos.class, intent).setup().get();
            TestSupport.idle();
            // Finishing takes two taps: the button, then the positive button of the confirmation
            // dialog it opens.
            detalhes.findViewById(R.id.btnTelaDetalhesPedidosFinalizar).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
        }

        // the user opens "Minha Conta": both coupons are earned
        TestSupport.login("ana", "Usuario");
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        minhaConta();
        assertTrue(ShadowToast.showedToast("Parabéns! Você ganhou: Corte grátis"));
        assertTrue(ShadowToast.showedToast("Feliz aniversário! Você ganhou: Barba grátis"));

        tela.findViewById(R.id.txtFragmentoContaUsuarioAgendamentos).performClick();
        assertEquals(TelaListaAgendamentoUsuario.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        // opening the account again earns nothing more
        ShadowToast.reset();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_home);
        minhaConta();
        assertEquals(0, ShadowToast.shownToastCount());

        // the admin's "Promoções por usuario" lists the two coupons
        TestSupport.login("admin", "Admin");
        minhaConta();
        tela.findViewById(R.id.txtTelaContoAdminListaPromocaoUsuario).performClick();
        TelaListaPromocaoUsuario lista = Robolectric.buildActivity(TelaListaPromocaoUsuario.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        RecyclerView recycler = lista.findViewById(R.id.rcvTelaListaPromocaoUsuario);
        // Two rows, one for each coupon granted above.
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    /**
     * Writes a promotion keyed by id, with the type used as both name and type, value 0 and qnt
     * stored as given.
     */
    private void promocao(String id, String tipo, int qnt, String premio) {
        Promocao promocao = new Promocao();
        promocao.setId(id);
        promocao.setNome(tipo);
        promocao.setDescricao("Promoção " + tipo);
        promocao.setPremio(premio);
        promocao.setTipo(tipo);
        promocao.setImagen("null");
        promocao.setValor(0);
        promocao.setQnt(qnt);
        firebase.child("Promocao").child(id).setValue(promocao);
    }

    private static void minhaConta() {
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
    }
}
