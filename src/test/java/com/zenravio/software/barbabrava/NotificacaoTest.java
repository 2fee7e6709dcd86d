/*
 * Drives the main navigation activity under Robolectric to check that a booking notification
 * reaches a logged-in barber once, and never a logged-in user. The android() helper stands in for
 * the system's handling of the app's background service. It takes the start and stop requests the
 * activity queued, runs them through the shared servico controller, and destroys the service when
 * it stops itself. entrar, agendar and tocar push the UI through login, the booking tab and list
 * taps, and each ends with TestSupport.idle so pending callbacks run before the next step. Every
 * start, stop or restart of the service in a test must go through android(), because servico
 * carries one service instance across its steps.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.dao.ExampleService;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.universais.Senha;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Job 14: the barber logged in on the app is told of each new booking made for him, once.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    /**
     * Controller of the running service between android() calls, where null means no service runs.
     * JUnit builds a new test instance per test, so it starts null in each test.
     */
    private ServiceController<ExampleService> servico;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from TestSupport's reset state before it
        // seeds its own data.
        TestSupport.reset();
    }

    @Test
    public void barbeiroEAvisadoDoNovoAgendamentoUmaVez() {
        // barber, user, service and free slots of today as TelaCadastrarBarbeiro, CadastrarUsuarioFragment,
        // TelaCadastrarServico and TelaCadastrarData write them
        DatabaseReference banco = ConfiguracaoFirebase.getFirebase();
        // The stored password is Senha.gerar of the same plain text entrar types later, so the
        // login form is given the plain value.
        Barbeiros barbeiro = new Barbeiros();
        barbeiro.setId("b1");
        barbeiro.setNome("Carlos");
        barbeiro.setEmail("carlos@barba.com");
        barbeiro.setSenha(Senha.gerar("navalha"));
        barbeiro.setPermicao("Barbeiro");
        barbeiro.setFoto("null");
        banco.child("Barbeiros").child("b1").setValue(barbeiro);
        Usuarios usuario = new Usuarios();
        usuario.setId("u1");
        usuario.setNome("Ana Souza");
        usuario.setEmail("ana@mail.com");
        usuario.setSenha(Senha.gerar("1234"));
        usuario.setFone("11999990000");
        usuario.setPermicao("Usuario");
        usuario.setImagen("null");
        banco.child("Usuarios").child("u1").setValue(usuario);
        Servicos corte = new Servicos();
        corte.setId("s1");
        corte.setServico("Corte");
        corte.setValor(30.0);
        corte.setIdBarbeiro("Carlos");
        banco.child("ListaServicos").child("b1").child("s1").setValue(corte);
        // Slots are dated today because agendar confirms the date picker on its default date,
        // which is today.
        Calendar hoje = Calendar.getInstance();
        String[] horas = {"14:30", "15:00"};
        // agendar always takes the first free slot, so the first booking gets 14:30 and the second
        // 15:00, and the two assertAviso calls rely on that order.
        for (int i = 0; i < horas.length; i++) {
            AgendamentoHorario horario = new AgendamentoHorario();
            horario.setId("h" + i);
            horario.setIdBarbeiro("b1");
            // Day/month/year with no zero padding. The month gets +1 because Calendar.MONTH counts
            // from zero, so 5 March 2024 becomes "5/3/2024".
            horario.setData(hoje.get(Calendar.DAY_OF_MONTH) + "/" + (hoje.get(Calendar.MONTH) + 1) + "/" + hoje.get(Calendar.YEAR));
            horario.setHorario(horas[i]);
            horario.setStatus("Disponivel");
            banco.child("AgendamentosHorarios").child("b1").child("h" + i).setValue(horario);
        }

        // nobody logged in; the barber logs in on the Minha Conta tab and books Ana with himself
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        // Runs any service start the activity queued during setup while nobody is logged in, so
        // later starts are not mixed with it.
        android(tela);
        NotificationManager avisos = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
        // Login may request a service start; the android() call after it runs that start with the
        // barber already logged in.
        entrar(tela, "carlos@barba.com", "navalha");
        android(tela);
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        // A barber books for a client: the search query filters the client list to the user, and
        // tocar taps its first row.
        tela.findViewById(R.id.imvNovoAgendarFragmentoUsuario).performClick();
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchViewLayoutCaixaListaServicos)).setQuery("Ana", false);
        tocar((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaServicos));
        agendar(tela);
        // Exactly one notification must exist, naming the user and the first slot's time.
        assertAviso(avisos, "14:30");

        // he leaves; Ana logs in on this phone and books with him: nobody is told here
        avisos.cancelAll();
        // Logging out may queue a stop request; android() consumes it and destroys the running
        // service.
        tela.findViewById(R.id.txtFragmentoContaBarbeiroSair).performClick();
        android(tela);
        entrar(tela, "ana@mail.com", "1234");
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        agendar(tela);
        android(tela);
        // A booking for the barber now exists, but with the user logged in nothing may be posted.
        assertEquals(0, shadowOf(avisos).size());

        // she leaves and he logs in again: that booking is told now, once
        tela.findViewById(R.id.txtFragmentoContaUsuarioSair).performClick();
        // The booking made while he was away must be told as soon as he logs in again.
        entrar(tela, "carlos@barba.com", "navalha");
        android(tela);
        // A count of one with 15:00 shows the 14:30 booking, already told, is not posted a second
        // time.
        assertAviso(avisos, "15:00");

        // he dismisses it; the app, closed and opened again, does not tell him again
        avisos.cancelAll();
        // Destroying the service by hand mimics closing the app. The fresh activity then starts a
        // new service, and zero notifications shows it does not repeat the booking already told.
        servico.destroy();
        servico = null;
        android(Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get());
        assertEquals(0, shadowOf(avisos).size());
    }

    @Test
    public void semBarbeiroLogadoOServicoSeEncerra() {
        // With nobody logged in, the activity still queues a service start. The test runs it once
        // and expects the service to have stopped itself.
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        ExampleService servico = Robolectric.buildService(ExampleService.class, shadowOf(tela).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(servico).isStoppedBySelf());
    }

    /** Does what Android does with the app's service: starts it, and ends it on stopService or stopSelf. */
    private void android(Activity tela) {
        // A queued stop ends the current service before the start loop runs, so a stop followed by
        // starts yields a new service, as on a device.
        if (shadowOf(tela).getNextStoppedService() != null && servico != null) {
            servico.destroy();
            servico = null;
        }
        Intent inicio;
        // Consumes queued start intents in order. Each one goes to the same service, created on
        // the first start, as Android reuses a running service.
        while ((inicio = shadowOf(tela).getNextStartedService()) != null) {
            if (servico == null) {
                servico = Robolectric.buildService(ExampleService.class, inicio).create();
            }
            servico.startCommand(0, 1);
            // If the start made the service stop itself, it is destroyed at once so the next start
            // builds a new one.
            if (shadowOf(servico.get()).isStoppedBySelf()) {
                servico.destroy();
                servico = null;
            }
        }
        TestSupport.idle();
    }

    private static void entrar(TelaPrincipalButtomNavi tela, String email, String senha) {
        // With nobody logged in, the notifications tab holds the login form.
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
        ((EditText) tela.findViewById(R.id.txtFragmentoLoginEmail)).setText(email);
        ((EditText) tela.findViewById(R.id.txtFragmentoLoginSenha)).setText(senha);
        tela.findViewById(R.id.btnFragmentoLoginEntrar).performClick();
        TestSupport.idle();
    }

    /** On the Agendar tab: the barber, his service, today and its first free slot, confirmed. */
    private static void agendar(TelaPrincipalButtomNavi tela) {
        // The barber dialog and the service dialog both use rcvLayoutCaixaListaBarbeiro. Each tap
        // takes row 0, so with one barber and one service seeded the choice is fixed.
        tela.findViewById(R.id.imvNovoAgendarFragmentoEquipe).performClick();
        tocar((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaBarbeiro));
        tela.findViewById(R.id.imvNovoAgendarFragmentoServicos).performClick();
        tocar((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaBarbeiro));
        tela.findViewById(R.id.imvNovoAgendarFragmentoCalendario).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 of the slot list is the first free slot. The confirmation dialog's positive button
        // then saves the booking.
        tocar((RecyclerView) tela.findViewById(R.id.rcvNovoAgendarFragmentoHorario));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static void assertAviso(NotificationManager avisos, String hora) {
        List<Notification> lista = shadowOf(avisos).getAllNotifications();
        assertEquals(1, lista.size());
        // The text is passed as the assertion message, so a failure shows what was actually
        // posted.
        String texto = lista.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(texto, texto.contains("Ana Souza") && texto.contains(hora));
    }

    /** The touch reaches the list first (NovoAgendarFragment tells its lists apart by it), then the click. */
    private static void tocar(RecyclerView lista) {
        TestSupport.idle();
        // findViewHolderForAdapterPosition gives null for an unbound row. The idle before it lets
        // the list lay out, or this line would throw NullPointerException.
        View linha = lista.findViewHolderForAdapterPosition(0).itemView;
        // An ACTION_DOWN one pixel inside the row's top-left corner, in the list's coordinates,
        // sent before the click so the fragment records which list was touched.
        lista.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, linha.getLeft() + 1, linha.getTop() + 1, 0));
        linha.performClick();
        TestSupport.idle();
    }
}
