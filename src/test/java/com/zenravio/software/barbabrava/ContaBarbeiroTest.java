/*
 * Checks that a logged-in barber's account tab shows the barber's name and that each of its five
 * entries starts the matching screen, passing the barber's id in the id extra. The barber record
 * is written straight to the database under a fixed key, the session is set through
 * TestSupport.login, and the tab is reached through the activity's static navigation view.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.telas.TelaCadastrarData;
import com.zenravio.software.barbabrava.telas.TelaDetalhesFaturamentoDatasBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaListaAgendamentoBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPerfilBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPostarFaceHair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 10 to 13 start from the barber's account: each entry opens its screen with the barber's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ContaBarbeiroTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void entradasDoBarbeiroAbremSuasTelas() {
        // a barber as TelaCadastrarBarbeiro writes it, logged in
        Barbeiros carlos = new Barbeiros();
        // A fixed id keeps the record key, the login id and the expected id extra equal to one
        // literal.
        carlos.setId("carlos");
        carlos.setNome("Carlos");
        carlos.setPermicao("Barbeiro");
        carlos.setFoto("null");
        ConfiguracaoFirebase.getFirebase().child("Barbeiros").child("carlos").setValue(carlos);
        TestSupport.login("carlos", "Barbeiro");

        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        // navigation is a static field of the activity, selected without going through the
        // instance.
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
        // The name shown comes from the record written above, read after idle.
        assertEquals("Carlos", ((TextView) tela.findViewById(R.id.txtFragmentoContaBarbeiroNome)).getText().toString());

        // entradas and telas are parallel arrays: a click on entradas[i] must start telas[i].
        int[] entradas = {R.id.txtFragmentoContaBarbeiroDatas, R.id.txtFragmentoContaBarbeiroAgendamentos,
                R.id.txtFragmentoContaBarbeiroPostar, R.id.txtFragmentoContaBarbeiroFaturamento,
                R.id.txtFragmentoContaBarbeiroPerfil};
        Class<?>[] telas = {TelaCadastrarData.class, TelaListaAgendamentoBarbeiro.class, TelaPostarFaceHair.class,
                TelaDetalhesFaturamentoDatasBarbeiro.class, TelaPerfilBarbeiro.class};
        for (int i = 0; i < entradas.length; i++) {
            tela.findViewById(entradas[i]).performClick();
            // getNextStartedActivity removes the oldest started intent, so each pass reads the
            // intent started by its own click.
            Intent intent = shadowOf(tela).getNextStartedActivity();
            assertEquals(telas[i].getName(), intent.getComponent().getClassName());
            assertEquals("carlos", intent.getStringExtra("id"));
        }
    }
}
