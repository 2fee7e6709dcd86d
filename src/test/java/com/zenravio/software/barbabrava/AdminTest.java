/*
 * Drives the admin's account tab through Robolectric against the database that
 * ConfiguracaoFirebase returns. Each test seeds records directly, then checks both the screens and
 * what they wrote back. setUp starts every test from TestSupport.reset(), logs in as "admin" with
 * permission "Admin" and creates the barber Carlos, whose generated key each seeded order points
 * to. The abrir helpers open the home screen, switch to the account tab, tap an entry and build
 * the Activity from the Intent that tap started, so a screen is reached only after its parent has
 * fired that Intent. The pedido helper writes one order into the three trees the screens read.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.abrirHome;
import static com.zenravio.software.barbabrava.HomeTest.barbeiro;
import static com.zenravio.software.barbabrava.HomeTest.indiceDe;
import static com.zenravio.software.barbabrava.HomeTest.linha;
import static com.zenravio.software.barbabrava.HomeTest.proxima;
import static com.zenravio.software.barbabrava.HomeTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Agendando;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaCadastrarBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaDetalheUsuario;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidos;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidosUsuarios;
import com.zenravio.software.barbabrava.telas.TelaListaPedidos;
import com.zenravio.software.barbabrava.telas.TelaListaUsuarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15 to 17 from the admin's account: register a barber (services: ServicosAgendamentoTest),
 * a user's finished orders, and bookings by barber (delete: BarbeiroTest, same screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Obtained when the test instance is built, before setUp runs; every seeding write in this
     * class goes through it.
     */
    private final DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
    /**
     * Generated key of the seeded barber, set in setUp; pedido files each order under it in
     * PedidosRealizadosBarbeiro.
     */
    private String carlos;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.login("admin", "Admin");
        carlos = barbeiro("Carlos");
    }

    @Test
    public void cadastraBarbeiroRecusandoCampoVazioSenhaDiferenteEEmailRepetido() {
        // The screen shows one toast per save attempt, so the checks walk its rules in order:
        // empty form, mismatched passwords, an email that already exists, and finally a new email
        // that succeeds.
        TelaCadastrarBarbeiro tela = abrir(R.id.txtTelaContaAdminCadBarbeiro, TelaCadastrarBarbeiro.class);
        // Nothing is typed yet, so the first save must stop at the required-fields rule.
        salvarCom(tela, "Preencha todos os campos obrigatorios!!!");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroNome, "Pedro");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroEmail, "carlos@barbabrava.com");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroSenha, "123456");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroConfirmaSenha, "654321");
        salvarCom(tela, "Senhas não correspondem!!!");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroConfirmaSenha, "123456");
        // With matching passwords the save gets past the password check and reaches the email
        // check, which rejects the address typed above.
        salvarCom(tela, "Email já existe!!!");
        escrever(tela, R.id.txtTelaCadastrarBarbeiroEmail, "pedro@barbabrava.com");
        salvarCom(tela, "Cadastro efetuado com sucesso!!!");
        // A successful save finishes the screen, and isFinishing reports that before the Activity
        // is destroyed.
        assertTrue(tela.isFinishing());
        DataSnapshot pedro = null;
        // The new record's key is generated, so the loop scans every barber by name; if none
        // matches, pedro stays null and the next line throws a NullPointerException instead of
        // failing an assertion.
        for (DataSnapshot b : TestSupport.ler("Barbeiros").getChildren()) {
            if ("Pedro".equals(b.child("nome").getValue())) pedro = b;
        }
        assertEquals("pedro@barbabrava.com", pedro.child("email").getValue());
        // The saved record stores its own key in its id field.
        assertEquals(pedro.getKey(), pedro.child("id").getValue());
    }

    @Test
    public void usuarioMostraPedidosFinalizadosTotalEDetalhes() {
        Usuarios ana = new Usuarios();
        ana.setId("ana");
        ana.setNome("Ana");
        ana.setPermicao("Usuario");
        ana.setImagen("null");
        firebase.child("Usuarios").child("ana").setValue(ana);
        // Two orders for Ana: the 45.25 one is marked finished below, and the 30.0 one stays in
        // Espera.
        String feito = pedido("ana", "20240305100000", 45.25);
        pedido("ana", "20240306100000", 30.0);
        // finished as TelaDetalhesPedidos writes it
        firebase.child("PedidosRealizados/ana/" + feito).child("status").setValue("Realizado");
        firebase.child("PedidosRealizados/ana/" + feito).child("statusPromocao").setValue("falso");
        // The barber's copy of the same key is marked too, so both trees agree.
        firebase.child("PedidosRealizadosBarbeiro/" + carlos + "/" + feito).child("status").setValue("Realizado");

        TelaListaUsuarios lista = abrir(R.id.txtTelaContoAdminListaUsuario, TelaListaUsuarios.class);
        // indiceDe finds Ana's row by the name text, so the tap does not depend on the order of
        // the list.
        linha(lista, R.id.rcvTelaListaUsuarios,
                indiceDe(lista, R.id.rcvTelaListaUsuarios, R.id.txtLayoutListaUsuariosNome, "Ana")).performClick();
        TelaDetalheUsuario usuario = abrir(lista, TelaDetalheUsuario.class);
        // Only the finished order counts toward both figures: the total is 45.25 and the count is
        // 1, while the 30.0 order in Espera is left out.
        assertEquals("R$ 45.25", texto(raiz(usuario), R.id.txtTelaDetalhesUsuarioSaldo));
        assertEquals("1", texto(raiz(usuario), R.id.txtTelaDetalhesUsuarioQnt));
        // Row 0 is the only order listed, the finished one.
        linha(usuario, R.id.rcvTelaDetalhesUsuario, 0).performClick();
        TelaDetalhesPedidosUsuarios pedido = abrir(usuario, TelaDetalhesPedidosUsuarios.class);
        assertEquals("45.25", texto(raiz(pedido), R.id.txtTelaDetalhePedidoUsuarioValor));
        assertEquals("Corte", texto(linha(pedido, R.id.rcvTelaDetalhePedidoUsuariosLista, 0), R.id.txtLayoutListaServiso));
        // A finished order shows no finish button on the user's detail screen.
        assertEquals(View.GONE, pedido.findViewById(R.id.btnTelaDetalhesPedidosUsuariosFinalizar).getVisibility());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pedido); // closed; an order booked in the same second shares the number
        // This order is written after the detail screen was destroyed, with the same number as the
        // finished order and a different value, 50.0. The shown value must still read 45.25, which
        // holds only if the destroyed screen no longer reacts to that number.
        pedido("ana", "20240305100000", 50.0);
        TestSupport.idle();
        assertEquals("45.25", texto(raiz(pedido), R.id.txtTelaDetalhePedidoUsuarioValor));
    }

    @Test
    public void pedidosPorBarbeiroAbreDetalhesFinalizaEVolta() {
        // Two orders from admin with Carlos, told apart later by their values 45.0 and 30.0.
        pedido("admin", "20240305100000", 45.0);
        pedido("admin", "20240305110000", 30.0);
        TelaListaPedidos lista = abrir(R.id.txtTelaContaAdminCadListaPedidos, TelaListaPedidos.class);
        // The list first shows barbers, and row 0 is Carlos. Tapping it swaps the same
        // RecyclerView to his orders, so the count of 2 is read from that same view.
        linha(lista, R.id.rcvTelaListaPedidos, 0).performClick();
        TestSupport.idle();
        RecyclerView pedidos = lista.findViewById(R.id.rcvTelaListaPedidos);
        assertEquals(2, pedidos.getAdapter().getItemCount());
        linha(lista, R.id.rcvTelaListaPedidos,
                indiceDe(lista, R.id.rcvTelaListaPedidos, R.id.laoytListaPedidosNomeValor, "45.0")).performClick();
        TelaDetalhesPedidos detalhes = abrir(lista, TelaDetalhesPedidos.class);
        // The client name comes from Pedidos.nome, which pedido sets to "Administrador" for any
        // client other than "ana".
        assertEquals("Administrador", texto(raiz(detalhes), R.id.txtTelaDetalhePedidoCliente));
        detalhes.findViewById(R.id.btnTelaDetalhesPedidosFinalizar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Pedido Finalizado com Sucesso!!!", ShadowToast.getTextOfLatestToast());
        // The still-open list drops the finished order, leaving only the 30.0 one.
        assertEquals(1, pedidos.getAdapter().getItemCount());
        // Back goes from the order level to the barber level rather than closing the screen, which
        // is why lista is still used below.
        lista.onBackPressed();
        TestSupport.idle();
        pedido("admin", "20240305120000", 20.0); // a new order of Carlos leaves the barber list shown
        TestSupport.idle();
        // Row 0 must still show a barber name, proving the new order did not bring back the order
        // level.
        assertEquals("Carlos", texto(linha(lista, R.id.rcvTelaListaPedidos, 0), R.id.txtLayoutListaBarbeiroNome));
    }

    /**
     * Selecting navigation_notifications through the static navigation field brings up the account
     * tab, where the entry views are found after the idle.
     */
    private <T extends Activity> T abrir(int entrada, Class<T> classe) {
        TelaPrincipalButtomNavi tela = abrirHome();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
        tela.findViewById(entrada).performClick();
        return abrir(tela, classe);
    }

    /**
     * proxima supplies the Intent that de started for classe. setup() takes the Activity through
     * create, start and resume so its views can be found.
     */
    private static <T extends Activity> T abrir(Activity de, Class<T> classe) {
        T aberta = Robolectric.buildActivity(classe, proxima(de, classe)).setup().get();
        TestSupport.idle();
        return aberta;
    }

    private static void escrever(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /**
     * The toast checked is the latest one shown, so each call must produce a toast for the
     * comparison to be about this attempt.
     */
    private static void salvarCom(Activity tela, String aviso) {
        tela.findViewById(R.id.btnTelaCadastrarBarbeiroSalvar).performClick();
        TestSupport.idle();
        assertEquals(aviso, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The decor view spans the whole window and serves as the root for texto lookups.
     */
    private static View raiz(Activity tela) {
        return tela.getWindow().getDecorView();
    }

    /** A haircut booked with Carlos, as NovoAgendarFragment.caixaComfirma and editarServico save it. */
    private String pedido(String cliente, String numero, double valor) {
        Agendando corte = new Agendando();
        corte.setIdUsuario(cliente);
        corte.setPedido(numero);
        corte.setServico("Corte");
        corte.setValor(valor);
        corte.setIdBarbeiro(carlos);
        corte.setStatus("Espera");
        // push() gives a fresh key, so every call adds a separate cart line.
        corte.setId(firebase.push().getKey());
        firebase.child("PedidosAgendados").child(cliente).child(corte.getId()).setValue(corte);
        Pedidos p = new Pedidos();
        p.setNome(cliente.equals("ana") ? "Ana" : "Administrador");
        p.setIdUsuario(cliente);
        p.setNomeBarbeiro("Carlos");
        p.setData("5/2/2024");
        // dataDia takes the first eight characters of the 14-character order number.
        p.setDataDia(numero.substring(0, 8));
        p.setHorario("10:00");
        p.setStatus("Espera");
        p.setNumeroPedido(numero);
        p.setImagen("null");
        p.setImagenBarbeiro("null");
        p.setIdBarbeiro(carlos);
        // idHorario is "h" followed by the order number; no slot with that id is seeded in this
        // class.
        p.setIdHorario("h" + numero);
        p.setStatusNotificacao("falso");
        p.setStatusPromocao("Espera");
        p.setValor(valor);
        p.setId(firebase.push().getKey());
        // The same Pedidos object and key go to the client's tree and the barber's tree, so a
        // status written at one path can be matched by key in the other.
        firebase.child("PedidosRealizados").child(cliente).child(p.getId()).setValue(p);
        firebase.child("PedidosRealizadosBarbeiro").child(carlos).child(p.getId()).setValue(p);
        // Returns the Pedidos key, not the key of the cart line.
        return p.getId();
    }
}
