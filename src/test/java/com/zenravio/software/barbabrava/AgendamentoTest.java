/*
 * Covers the Agendar tab of TelaPrincipalButtomNavi, both when a user books and when a barber
 * books for a user, plus the user's cancellation from the account tab. setUp seeds one barber, two
 * services in his list, two users and one free 14:30 slot, each written the way the app's own
 * screens write it. Every tap on a list row goes through tocar, which sends a touch to the
 * RecyclerView before the click, and every confirmation goes through sim on the latest
 * AlertDialog. After each flow, the checks read PedidosRealizados, PedidosRealizadosBarbeiro,
 * PedidosAgendados and AgendamentosHorarios to see what the tab wrote.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.barbeiro;
import static com.zenravio.software.barbabrava.HomeTest.proxima;
import static com.zenravio.software.barbabrava.HomeTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Agendando;
import com.zenravio.software.barbabrava.entidades.Pedidos;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaDetalhesPedidosUsuarios;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoUsuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: booking on the Agendar tab (by the user, or by a barber for a user); the user cancels it. */
@RunWith(RobolectricTestRunner.class)
public class AgendamentoTest {

    /**
     * Per-instance reference; every seeding helper writes through it.
     */
    private final DatabaseReference banco = ConfiguracaoFirebase.getFirebase();
    /**
     * Generated keys of the barber and of the user Joana. Marcos's key is not kept, since the
     * tests find him by name.
     */
    private String carlos, joana;

    @Before
    public void setUp() {
        TestSupport.reset();
        carlos = barbeiro("Carlos");
        servico("Corte", 30);
        servico("Barba", 20);
        joana = usuario("Joana");
        usuario("Marcos");
        // The single slot, id h1, at 14:30 on the day that escolherData(tela, 10) later picks.
        horario("h1", "10/5/2030");
    }

    @Test
    public void usuarioAgendaEOHorarioFicaAgendado() {
        TestSupport.login(joana, "Usuario");
        agendar(abrirAgendar());

        assertEquals("Agendamento efetuado com sucesso!!!", ShadowToast.getTextOfLatestToast());
        // The first child is the only order, since each test starts from reset and books once.
        Pedidos p = TestSupport.ler("PedidosRealizados/" + joana).getChildren().iterator().next().getValue(Pedidos.class);
        // The fields are joined into one string so a single assertion shows every difference. The
        // value is 30.0 because only Corte remains after Barba is removed.
        assertEquals("Joana 30.0 14:30 10/5/2030 Carlos", p.getNome() + " " + p.getValor() + " " + p.getHorario() + " " + p.getData() + " " + p.getNomeBarbeiro());
        // The barber's copy sits under the same key as the client's copy.
        assertEquals(joana, TestSupport.ler("PedidosRealizadosBarbeiro/" + carlos + "/" + p.getId() + "/idUsuario").getValue(String.class));
        assertEquals("Agendado", TestSupport.ler("AgendamentosHorarios/" + carlos + "/h1/status").getValue(String.class));
        assertEquals(1, TestSupport.ler("PedidosAgendados/" + joana).getChildrenCount()); // "Barba" left the cart
    }

    @Test
    public void barbeiroAgendaParaUsuarioAchadoPeloNome() {
        TestSupport.login(carlos, "Barbeiro");
        TelaPrincipalButtomNavi tela = abrirAgendar();
        // The user picker opens a dialog with a SearchView. The query "Jo" narrows the two seeded
        // users, Joana and Marcos, to Joana alone, hence a count of 1.
        tela.findViewById(R.id.imvNovoAgendarFragmentoUsuario).performClick();
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchViewLayoutCaixaListaServicos)).setQuery("Jo", false);
        TestSupport.idle();
        RecyclerView usuarios = ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaServicos);
        assertEquals(1, usuarios.getAdapter().getItemCount());
        tocar(linha(usuarios, R.id.txtLayoutListaUsuariosNome, "Joana"));
        // The chosen user's name is shown on the tab before booking.
        assertEquals("Joana", ((TextView) tela.findViewById(R.id.txtNovoAgandarFragmentoNomeUsuario)).getText().toString());

        agendar(tela);

        // The order lands under the chosen user's key, not under the logged-in barber.
        assertEquals(1, TestSupport.ler("PedidosRealizados/" + joana).getChildrenCount());
    }

    @Test
    public void listenersAntigosNaoMudamOAgendamentoDoBarbeiro() {
        TestSupport.login(carlos, "Barbeiro");
        TelaPrincipalButtomNavi tela = abrirAgendar();
        // Joana is picked first and then Marcos, so the tab watched Joana's data before moving on.
        escolherUsuario(tela, "Jo", "Joana");
        escolherUsuario(tela, "Ma", "Marcos");
        carrinho(joana); // Joana's cart changes after the barber moved on to Marcos
        // Joana's new cart line must not reach the tab, whose service list stays hidden while
        // Marcos is the chosen user.
        assertEquals(View.GONE, tela.findViewById(R.id.rcvNovoAgendarFragmentoServicos).getVisibility());

        tela.findViewById(R.id.imvNovoAgendarFragmentoEquipe).performClick();
        TestSupport.idle();
        usuario("Mateus"); // the closed user search must not take the barber list's tap
        TestSupport.idle();
        tocar(linha(dialogo(), R.id.txtLayoutListaBarbeiroNome, "Carlos"));
        // Both names are read together: the barber from the tap in the dialog and the user from
        // the earlier pick.
        assertEquals("Carlos Marcos", ((TextView) tela.findViewById(R.id.txtNovoAgandarFragmentoNomeBarbeiro)).getText()
                + " " + ((TextView) tela.findViewById(R.id.txtNovoAgandarFragmentoNomeUsuario)).getText());

        // Day 10 is picked and then day 11. The slot added next belongs to day 10, so the list for
        // day 11 stays empty and the no-slot image stays visible.
        escolherData(tela, 10);
        escolherData(tela, 11);
        horario("h2", "10/5/2030"); // a slot of the date left behind
        TestSupport.idle();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imvNovoAgendarFragmentoHorarioIndisponivel).getVisibility());
    }

    @Test
    public void carrinhoDeOutraSessaoPedeOBarbeiroAntesDosServicos() {
        // The cart exists before login, as if an earlier session had left it.
        carrinho(joana);
        TestSupport.login(joana, "Usuario");
        // Built here without abrirAgendar, whose idle would run every pending task; the loop below
        // steps the main looper one task at a time instead.
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_dashboard);
        View adicionar;
        do { // the cart shows "+" before its barber is found again
            // runOneTask runs a single queued task. The loop stops as soon as the add button turns
            // visible, so the click below happens before the rest of the queue runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
            adicionar = tela.findViewById(R.id.imvNovoAgendarFragmentoServicosAdd);
        } while (adicionar == null || adicionar.getVisibility() != View.VISIBLE);
        adicionar.performClick();
        // The dialog's title asks for a barber first instead of listing services.
        assertEquals("Primeiro você precisa escolher um barbeiro!!!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtLayoutCaixaListaBarbeiroTitulo)).getText().toString());
        TestSupport.idle();
    }

    @Test
    public void usuarioVeSeuAgendamentoECancela() {
        TestSupport.login(joana, "Usuario");
        TelaPrincipalButtomNavi tela = abrirAgendar();
        agendar(tela);
        // The bookings entry on the account tab starts TelaListaAgendamentoUsuario, and proxima
        // hands that Intent to Robolectric.
        tela.findViewById(R.id.txtFragmentoContaUsuarioAgendamentos).performClick();
        TelaListaAgendamentoUsuario lista = Robolectric.buildActivity(TelaListaAgendamentoUsuario.class,
                proxima(tela, TelaListaAgendamentoUsuario.class)).setup().get();
        TestSupport.idle();
        RecyclerView pedidos = lista.findViewById(R.id.rcvTelaListaAgendamentoUsuario);
        // The booking row is found by its barber's name.
        tocar(linha(pedidos, R.id.txtLayoutListaPedidosBarbeiro, "Carlos"));
        TelaDetalhesPedidosUsuarios detalhes = Robolectric.buildActivity(TelaDetalhesPedidosUsuarios.class,
                proxima(lista, TelaDetalhesPedidosUsuarios.class)).setup().get();
        TestSupport.idle();
        // The detail screen shows the 14:30 slot that agendar picked.
        assertEquals("14:30", ((TextView) detalhes.findViewById(R.id.txtTelaDetalhePedidoUsuarioHorario)).getText().toString());
        RecyclerView servicos = detalhes.findViewById(R.id.rcvTelaDetalhePedidoUsuariosLista);
        // Row 0 holds the one service kept in the cart.
        assertEquals("Corte", texto(servicos.findViewHolderForAdapterPosition(0).itemView, R.id.txtLayoutListaServiso));

        // For a user this button cancels the booking, and sim confirms it.
        detalhes.findViewById(R.id.btnTelaDetalhesPedidosUsuariosFinalizar).performClick();
        sim();

        assertEquals("Pedido Excluido com Sucesso!!!", ShadowToast.getTextOfLatestToast());
        // With no bookings left, the list shows its empty image.
        assertEquals(View.VISIBLE, lista.findViewById(R.id.imvTelaListaAgendamentoUsuarioSemItem).getVisibility());
        // Cancelling removes the client's copy, the barber's copy and the cart, and sets the slot
        // back to Disponivel.
        assertFalse(TestSupport.ler("PedidosRealizados/" + joana).exists());
        assertFalse(TestSupport.ler("PedidosRealizadosBarbeiro/" + carlos).exists());
        assertFalse(TestSupport.ler("PedidosAgendados/" + joana).exists());
        assertEquals("Disponivel", TestSupport.ler("AgendamentosHorarios/" + carlos + "/h1/status").getValue(String.class));
    }

    /** Carlos, "Corte" and "Barba" into the cart, "Barba" out again, 10 May 2030 at 14:30, confirmed. */
    private static void agendar(TelaPrincipalButtomNavi tela) {
        // The barber dialog comes first, since the tab asks for a barber before it offers
        // services.
        tela.findViewById(R.id.imvNovoAgendarFragmentoEquipe).performClick();
        TestSupport.idle();
        tocar(linha(dialogo(), R.id.txtLayoutListaBarbeiroNome, "Carlos"));
        // The services dialog reuses the dialog list that dialogo() reads.
        tela.findViewById(R.id.imvNovoAgendarFragmentoServicos).performClick();
        TestSupport.idle();
        tocar(linha(dialogo(), R.id.txtLayoutListaServiso, "Corte"));
        // a scroll of the cart row (a touch, no tap) must not turn the next dialog tap into a removal
        ((View) tela.findViewById(R.id.rcvNovoAgendarFragmentoServicos)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The add button opens the services dialog again for a second item.
        tela.findViewById(R.id.imvNovoAgendarFragmentoServicosAdd).performClick();
        TestSupport.idle();
        tocar(linha(dialogo(), R.id.txtLayoutListaServiso, "Barba"));
        // Tapping the Barba row in the cart asks to remove it, and sim confirms.
        tocar(linha(tela.findViewById(R.id.rcvNovoAgendarFragmentoServicos), R.id.txtLayoutServicosAgendadosServico, "Barba"));
        sim();
        // The total has two decimals: 30 for Corte plus 20 for Barba, minus the 20 removed, gives
        // 30.00.
        assertEquals("30.00", ((TextView) tela.findViewById(R.id.txtNovoAgandarFragmentoValor)).getText().toString());
        escolherData(tela, 10);
        // The slot list for day 10 holds the seeded 14:30 slot, and the final sim confirms the
        // booking.
        tocar(linha(tela.findViewById(R.id.rcvNovoAgendarFragmentoHorario), R.id.layoutAgendamentoHorarioText, "14:30"));
        sim();
    }

    /**
     * updateDate takes a month counted from 0, so 4 is the fifth month, which matches the
     * day/5/year form of the seeded slots.
     */
    private static void escolherData(TelaPrincipalButtomNavi tela, int diaDeMaio) {
        tela.findViewById(R.id.imvNovoAgendarFragmentoCalendario).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(2030, 4, diaDeMaio);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * The same flow as the picker in barbeiroAgendaParaUsuarioAchadoPeloNome, with the query and
     * the row name passed in.
     */
    private static void escolherUsuario(TelaPrincipalButtomNavi tela, String busca, String nome) {
        tela.findViewById(R.id.imvNovoAgendarFragmentoUsuario).performClick();
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchViewLayoutCaixaListaServicos)).setQuery(busca, false);
        TestSupport.idle();
        tocar(linha((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaServicos), R.id.txtLayoutListaUsuariosNome, nome));
    }

    /**
     * navigation_dashboard is the Agendar tab; it is selected through the static navigation field
     * after the Activity is built.
     */
    private static TelaPrincipalButtomNavi abrirAgendar() {
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        return tela;
    }

    /**
     * The barber dialog and the services dialog both use this RecyclerView id, so one helper
     * serves both.
     */
    private static RecyclerView dialogo() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaBarbeiro);
    }

    /**
     * Only attached children are searched, so the row must be laid out on screen. A value that is
     * not found fails with "não está na lista".
     */
    private static View linha(RecyclerView lista, int idTexto, String valor) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (valor.equals(texto(lista.getChildAt(i), idTexto))) return lista.getChildAt(i);
        }
        throw new AssertionError(valor + " não está na lista");
    }

    /** The touch reaches the list first (NovoAgendarFragment tells its lists apart by it), then the click. */
    private static void tocar(View linha) {
        ((View) linha.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, linha.getLeft() + 1, linha.getTop() + 1, 0));
        // The click follows the touch, so the fragment already knows which list the tap came from.
        linha.performClick();
        TestSupport.idle();
    }

    /**
     * Presses the positive button of the latest AlertDialog, then lets the result run.
     */
    private static void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** As TelaCadastrarServico writes it. */
    private void servico(String nome, double valor) {
        // idBarbeiro holds the name "Carlos", while the record is filed under the generated key
        // carlos.
        Servicos s = new Servicos();
        s.setServico(nome);
        s.setValor(valor);
        s.setIdBarbeiro("Carlos");
        s.setId(banco.push().getKey());
        banco.child("ListaServicos").child(carlos).child(s.getId()).setValue(s);
    }

    /** As TelaCadastrarData writes it, on a day of May 2030. */
    private void horario(String id, String data) {
        AgendamentoHorario h = new AgendamentoHorario();
        h.setId(id);
        h.setIdBarbeiro(carlos);
        h.setData(data);
        h.setHorario("14:30");
        h.setStatus("Disponivel");
        banco.child("AgendamentosHorarios").child(carlos).child(id).setValue(h);
    }

    /** "Corte" with Carlos in the client's cart, as the Agendar tab writes it. */
    private void carrinho(String cliente) {
        Agendando a = new Agendando();
        // The fixed id a1 makes a second call replace the same child rather than add one.
        a.setId("a1");
        a.setIdUsuario(cliente);
        a.setServico("Corte");
        a.setValor(30);
        a.setIdBarbeiro("Carlos");
        // The status is "Pedido", not the "Espera" used by confirmed orders in the other tests.
        a.setStatus("Pedido");
        banco.child("PedidosAgendados").child(cliente).child("a1").setValue(a);
        // Lets open screens react to the cart change before the test continues.
        TestSupport.idle();
    }

    /** As CadastrarUsuarioFragment writes it. */
    private String usuario(String nome) {
        Usuarios u = new Usuarios();
        u.setNome(nome);
        u.setFone("11988887777");
        // The email is built from the lower-cased name, so each seeded user gets a distinct one.
        u.setEmail(nome.toLowerCase() + "@mail.com");
        u.setSenha("123456");
        u.setPermicao("Usuario");
        u.setImagen("null");
        // The pushed key serves as both the record's id and its child key.
        u.setId(banco.push().getKey());
        banco.child("Usuarios").child(u.getId()).setValue(u);
        return u.getId();
    }
}
