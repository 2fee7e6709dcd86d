package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.dao.ExampleService;
import com.zenravio.software.barbabrava.entidades.AgendamentoHorario;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Servicos;
import com.zenravio.software.barbabrava.entidades.Usuarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Job 14: the barber logged in on the app is told of each new booking made for him, once.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void barbeiroEAvisadoDoNovoAgendamentoUmaVez() {
        // barber, user, service and free slot of today as TelaCadastrarBarbeiro, CadastrarUsuarioFragment,
        // TelaCadastrarServico and TelaCadastrarData write them
        DatabaseReference banco = ConfiguracaoFirebase.getFirebase();
        Barbeiros barbeiro = new Barbeiros();
        barbeiro.setId("b1");
        barbeiro.setNome("Carlos");
        barbeiro.setEmail("carlos@barba.com");
        barbeiro.setPermicao("Barbeiro");
        barbeiro.setFoto("null");
        banco.child("Barbeiros").child("b1").setValue(barbeiro);
        Usuarios usuario = new Usuarios();
        usuario.setId("u1");
        usuario.setNome("Ana Souza");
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
        Calendar hoje = Calendar.getInstance();
        AgendamentoHorario horario = new AgendamentoHorario();
        horario.setId("h1");
        horario.setIdBarbeiro("b1");
        horario.setData(hoje.get(Calendar.DAY_OF_MONTH) + "/" + hoje.get(Calendar.MONTH) + "/" + hoje.get(Calendar.YEAR));
        horario.setHorario("14:30");
        horario.setStatus("Disponivel");
        banco.child("AgendamentosHorarios").child("b1").child("h1").setValue(horario);

        // the barber opens the app: it starts the service
        TestSupport.login("b1", "Barbeiro");
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        Intent inicio = shadowOf(tela).getNextStartedService();
        Robolectric.buildService(ExampleService.class, inicio).create().startCommand(0, 1);
        TestSupport.idle();
        NotificationManager avisos = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(avisos).size());

        // a user books with him on the Agendar tab
        TestSupport.login("u1", "Usuario");
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        View agendar = tela.getSupportFragmentManager().findFragmentById(R.id.frameHome).getView();
        agendar.findViewById(R.id.imvNovoAgendarFragmentoEquipe).performClick();
        tocar((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaBarbeiro));
        agendar.findViewById(R.id.imvNovoAgendarFragmentoServicos).performClick();
        tocar((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLayoutCaixaListaBarbeiro));
        agendar.findViewById(R.id.imvNovoAgendarFragmentoCalendario).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        RecyclerView horarios = agendar.findViewById(R.id.rcvNovoAgendarFragmentoHorario);
        tocar(horarios); // the first tap only hooks the screen's touch listeners
        horarios.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        tocar(horarios);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        List<Notification> lista = shadowOf(avisos).getAllNotifications();
        assertEquals(1, lista.size());
        String texto = lista.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(texto, texto.contains("Ana Souza") && texto.contains("14:30"));

        // he dismisses it; opening the app again does not tell him again
        avisos.cancelAll();
        TestSupport.login("b1", "Barbeiro");
        Robolectric.buildService(ExampleService.class, inicio).create().startCommand(0, 2);
        TestSupport.idle();
        assertEquals(0, shadowOf(avisos).size());
    }

    @Test
    public void semBarbeiroLogadoOServicoSeEncerra() {
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        ExampleService servico = Robolectric.buildService(ExampleService.class, shadowOf(tela).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(servico).isStoppedBySelf());
    }

    private static void tocar(RecyclerView lista) {
        TestSupport.idle();
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
    }
}
