/*
 * Walks one session through the account tab of a single main activity. It covers refused logins,
 * the admin registering a barber, a user registering through the link, and logins of the user and
 * the barber, each ending with the logout entry. Which account screen shows is read from the
 * fragment in the frameHome container. The login state is read from the preference file, under the
 * id and permicao keys. Helpers replace a field's text when typing, call idle after each click,
 * and select the tab through the static navigation view.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zenravio.software.barbabrava.fragmentos.CadastrarUsuarioFragment;
import com.zenravio.software.barbabrava.fragmentos.ContaAdminFragment;
import com.zenravio.software.barbabrava.fragmentos.ContaBarbeiroFragment;
import com.zenravio.software.barbabrava.fragmentos.ContaUsuarioFragment;
import com.zenravio.software.barbabrava.fragmentos.LoginFragment;
import com.zenravio.software.barbabrava.telas.TelaCadastrarBarbeiro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5 and 6: registering through the "Cadastrar" link and login of admin, barber and user from the
 * "Minha Conta" tab, each with its refusals, and "Sair".
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One activity for the whole test; every step acts on it.
     */
    private TelaPrincipalButtomNavi tela;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The activity is built, left to settle and switched to the account tab, so each test
        // starts on the login form.
        tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        TestSupport.idle();
        minhaConta();
    }

    @Test
    public void loginDeCadaPapelComRecusasESair() {
        assertTrue(fragmento() instanceof LoginFragment);

        // refusals: empty field, unknown email, wrong password; nothing is saved
        entrar("admin@barbabrava.com", "");
        assertEquals("Preencha todos os campos obrigatorios!!!", ShadowToast.getTextOfLatestToast());
        entrar("ninguem@barbabrava.com", "admin123");
        assertEquals("Email não cadastrado!!!", ShadowToast.getTextOfLatestToast());
        entrar("admin@barbabrava.com", "errada");
        assertEquals("Senha incorreta!!!", ShadowToast.getTextOfLatestToast());
        // None of the three refusals saved a login: the id key is still absent.
        assertNull(prefs().getString("id", null));
        assertTrue(fragmento() instanceof LoginFragment);

        // admin (initial data) registers a barber, then leaves
        entrar("admin@barbabrava.com", "admin123");
        // The role saved in preferences decides which account fragment is shown.
        assertTrue(fragmento() instanceof ContaAdminFragment);
        assertEquals("Admin", prefs().getString("permicao", null));
        clicar(R.id.txtTelaContaAdminCadBarbeiro);
        // The barber form is built as its own activity from the intent the admin link started.
        Activity cadastro = Robolectric.buildActivity(TelaCadastrarBarbeiro.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        digitar(cadastro, R.id.txtTelaCadastrarBarbeiroNome, "Carlos");
        digitar(cadastro, R.id.txtTelaCadastrarBarbeiroEmail, "carlos@barbabrava.com");
        digitar(cadastro, R.id.txtTelaCadastrarBarbeiroSenha, "navalha");
        digitar(cadastro, R.id.txtTelaCadastrarBarbeiroConfirmaSenha, "navalha");
        cadastro.findViewById(R.id.btnTelaCadastrarBarbeiroSalvar).performClick();
        TestSupport.idle();
        // The stored password of the first barber record must not equal the typed one.
        assertNotEquals("navalha", TestSupport.ler("Barbeiros").getChildren().iterator().next().child("senha").getValue());
        clicar(R.id.txtTelaContaAdminCadSair);
        assertTrue(fragmento() instanceof LoginFragment);

        // a user registers through the "Cadastrar" link (empty field, password mismatch and taken email
        // refused; logged in at once), then leaves
        clicar(R.id.txtFragmentoLoginCadastrar);
        assertTrue(fragmento() instanceof CadastrarUsuarioFragment);
        // Submitting the blank form is refused first.
        clicar(R.id.btnTelaCadastrarUsuario);
        assertEquals("Preencha todos os campos obrigatorios!!!", ShadowToast.getTextOfLatestToast());
        digitar(tela, R.id.txtTelaCadastrarNome, "Ana");
        // The admin's email is entered to reach the taken-email refusal; the mismatched
        // confirmation is refused before that check.
        digitar(tela, R.id.txtTelaCadastrarEmail, "admin@barbabrava.com");
        digitar(tela, R.id.txtTelaCadastrarSenha, "1234");
        digitar(tela, R.id.txtTelaCadastrarConfirmaSenha, "4321");
        digitar(tela, R.id.txtTelaCadastrarDia, "10");
        digitar(tela, R.id.txtTelaCadastrarMes, "05");
        digitar(tela, R.id.txtTelaCadastrarAno, "1995");
        clicar(R.id.btnTelaCadastrarUsuario);
        assertEquals("Senhas não correspondem!!!", ShadowToast.getTextOfLatestToast());
        // Only the confirmation is retyped; the other fields keep their text.
        digitar(tela, R.id.txtTelaCadastrarConfirmaSenha, "1234");
        clicar(R.id.btnTelaCadastrarUsuario);
        assertEquals("Email já existe!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(fragmento() instanceof CadastrarUsuarioFragment);
        digitar(tela, R.id.txtTelaCadastrarEmail, "ana@email.com");
        // With a free email the user is saved and logged in at once, landing on the user account.
        clicar(R.id.btnTelaCadastrarUsuario);
        assertTrue(fragmento() instanceof ContaUsuarioFragment);
        // The saved password is read back by the id now in preferences and must differ from the
        // typed one.
        assertNotEquals("1234", TestSupport.ler("Usuarios/" + prefs().getString("id", null) + "/senha").getValue());
        clicar(R.id.txtFragmentoContaUsuarioSair);
        assertTrue(fragmento() instanceof LoginFragment);

        // the user and the barber log in; the tab then shows their account
        entrar("ana@email.com", "1234");
        assertTrue(fragmento() instanceof ContaUsuarioFragment);
        assertEquals("Usuario", prefs().getString("permicao", null));
        // Selecting the tab again while logged in keeps the account screen.
        minhaConta();
        assertTrue(fragmento() instanceof ContaUsuarioFragment);
        clicar(R.id.txtFragmentoContaUsuarioSair);

        entrar("carlos@barbabrava.com", "navalha");
        assertTrue(fragmento() instanceof ContaBarbeiroFragment);
        assertEquals("Barbeiro", prefs().getString("permicao", null));
        minhaConta();
        assertTrue(fragmento() instanceof ContaBarbeiroFragment);
        clicar(R.id.txtFragmentoContaBarbeiroSair);
        assertTrue(fragmento() instanceof LoginFragment);
        // After logout the id key is gone.
        assertNull(prefs().getString("id", null));
    }

    private static void minhaConta() {
        TelaPrincipalButtomNavi.navigation.setSelectedItemId(R.id.navigation_notifications);
        TestSupport.idle();
    }

    private void entrar(String email, String senha) {
        digitar(tela, R.id.txtFragmentoLoginEmail, email);
        digitar(tela, R.id.txtFragmentoLoginSenha, senha);
        clicar(R.id.btnFragmentoLoginEntrar);
    }

    private void clicar(int id) {
        tela.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    private Fragment fragmento() {
        // findFragmentById returns null when no fragment fills frameHome, which fails the
        // instanceof checks.
        return tela.getSupportFragmentManager().findFragmentById(R.id.frameHome);
    }

    private SharedPreferences prefs() {
        // Opens the preference file by name in private mode; the name must match the one the app
        // writes to.
        return tela.getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO", Context.MODE_PRIVATE);
    }
}
