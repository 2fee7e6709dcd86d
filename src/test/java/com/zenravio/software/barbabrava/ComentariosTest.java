/*
 * Drives the Home feed's like and comment controls through Robolectric against the test database.
 * Each test starts after TestSupport.reset with one barber post created in setUp, logs a user in
 * when it needs one, and taps views inside the feed rows. It then checks both what the rows show
 * (icon, counters, comment text) and the records stored under Like/ followed by the post id. The
 * row, text and seeding helpers come from HomeTest, and usuario here stores a user record whose
 * key is handed to TestSupport.login. TestSupport.idle follows each tap, before anything is
 * asserted.
 */
package com.zenravio.software.barbabrava;

import static com.zenravio.software.barbabrava.HomeTest.abrirHome;
import static com.zenravio.software.barbabrava.HomeTest.barbeiro;
import static com.zenravio.software.barbabrava.HomeTest.linha;
import static com.zenravio.software.barbabrava.HomeTest.proxima;
import static com.zenravio.software.barbabrava.HomeTest.publicacao;
import static com.zenravio.software.barbabrava.HomeTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.adapter.FaceHairAdapter;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Usuarios;
import com.zenravio.software.barbabrava.telas.TelaComentarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: like / unlike a post and read and write its comments, from the Home feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ComentariosTest {

    /**
     * Id of the post written in setUp; it is pushed before any post a test adds, so with the feed
     * listing newest first it sits below those posts.
     */
    private String idPost;

    @Before
    public void setUp() {
        TestSupport.reset();
        idPost = publicacao(barbeiro("Carlos"), "Carlos", "Degradê");
    }

    /**
     * The h1000dp qualifier gives a screen 1000dp tall, so both feed rows used here are laid out
     * and findViewHolderForAdapterPosition returns a holder for each.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void curtirEDescurtir() {
        String ana = usuario("Ana");
        // outro is pushed after idPost, so it takes row 0 and idPost moves to row 1; the heart
        // fetched from row 1 therefore belongs to idPost.
        String jorge = barbeiro("Jorge"), outro = publicacao(jorge, "Jorge", "Navalhado");
        TestSupport.login(ana, "Usuario");
        TelaPrincipalButtomNavi tela = abrirHome();
        View linha = linha(tela, R.id.rcvFragmentoHomePublicacoes, 1);
        ImageView coracao = linha.findViewById(R.id.imvLayoutFaceHairLike);

        // First tap likes: the closed-heart icon, a counter of 1 and a child keyed by the user's
        // id under the post's Like node are all required.
        coracao.performClick();
        TestSupport.idle();
        assertEquals(R.drawable.iconcoracaofechado, shadowOf(coracao.getDrawable()).getCreatedFromResId());
        assertEquals("1", texto(linha, R.id.txtLayoutFaceHairCurtidas));
        assertTrue(TestSupport.ler("Like/" + idPost).hasChild(ana));

        // Second tap on the same heart undoes the like; the whole Like node of the post must be
        // gone, not just left with no children, and the counter must read 0.
        coracao.performClick();
        TestSupport.idle();
        assertEquals(R.drawable.iconecoracaoaberto, shadowOf(coracao.getDrawable()).getCreatedFromResId());
        assertEquals("0", texto(linha, R.id.txtLayoutFaceHairCurtidas));
        assertFalse(TestSupport.ler("Like/" + idPost).exists());

        // two hearts tapped before the database answers: each post gets its like
        coracao.performClick();
        // No idle between the two taps; the row-0 heart belongs to outro, so each post is checked
        // separately afterwards.
        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).findViewById(R.id.imvLayoutFaceHairLike).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.ler("Like/" + idPost).hasChild(ana));
        assertTrue(TestSupport.ler("Like/" + outro).hasChild(ana));

        // scrolling the feed keeps one like and one comment listener per row
        for (int i = 0; i < 6; i++) publicacao(jorge, "Jorge", "Corte " + i);
        TestSupport.idle();
        // Six more posts give eight in the feed; the count that ouvintesAoRolar returns for this
        // RecyclerView and adapter class must be zero.
        assertEquals(0, TestSupport.ouvintesAoRolar((RecyclerView) tela.findViewById(R.id.rcvFragmentoHomePublicacoes), FaceHairAdapter.class));
    }

    @Test
    public void comentariosSemLoginPedemCadastro() {
        // No login is done here, so the tap on the comment text comes from someone with no
        // account.
        TelaPrincipalButtomNavi tela = abrirHome();

        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).findViewById(R.id.txtLayoutFaceHairVerComentarios).performClick();

        assertEquals("Faça seu Cadastro!", ShadowToast.getTextOfLatestToast());
        // Besides the toast, nothing is started: the comments screen stays closed.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void escreveDoisComentariosEAContagemMostraDois() {
        TestSupport.login(usuario("Ana"), "Usuario");
        TelaPrincipalButtomNavi tela = abrirHome();
        // The comment icon on row 0, the only post, starts TelaComentarios with the post id in the
        // numero extra; Robolectric does not launch it, so the intent is replayed into a new
        // activity.
        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).findViewById(R.id.imvLayoutFaceHairComentarios).performClick();
        Intent intent = proxima(tela, TelaComentarios.class);
        assertEquals(idPost, intent.getStringExtra("numero"));
        TelaComentarios comentarios = Robolectric.buildActivity(TelaComentarios.class, intent).setup().get();
        TestSupport.idle();
        EditText campo = comentarios.findViewById(R.id.txtTelaComentariosComentario);
        View enviar = comentarios.findViewById(R.id.btnTelaComentariosEnviar);

        // An empty field is refused with a toast before anything is written.
        enviar.performClick();
        assertEquals("Escreva um comentário!", ShadowToast.getTextOfLatestToast());

        campo.setText("Ficou ótimo");
        // Each send is followed by idle, so the first comment is stored before the second is
        // typed.
        enviar.performClick();
        TestSupport.idle();
        campo.setText("Quero um igual");
        enviar.performClick();
        TestSupport.idle();

        // After a send the field is emptied; both comments are listed in send order, the author
        // name coming from the stored user record.
        assertEquals("", campo.getText().toString());
        assertEquals(2, ((RecyclerView) comentarios.findViewById(R.id.rcvTelaComentarios)).getAdapter().getItemCount());
        View primeiro = linha(comentarios, R.id.rcvTelaComentarios, 0);
        assertEquals("Ana", texto(primeiro, R.id.txtLayoutComentarioNome));
        assertEquals("Ficou ótimo", texto(primeiro, R.id.txtLayoutComentarioComen));
        assertEquals("Quero um igual", texto(linha(comentarios, R.id.rcvTelaComentarios, 1), R.id.txtLayoutComentarioComen));
        // The Home activity stays alive under the comments screen, so its row must now show the
        // plural text built from a count of 2.
        assertEquals("Ver todos os 2 comentários", texto(linha(tela, R.id.rcvFragmentoHomePublicacoes, 0), R.id.txtLayoutFaceHairVerComentarios));
    }

    /** A heart tapped before logging in must not toggle a like later, after the login. */
    @Test
    public void coracaoTocadoSemLoginNaoDesfazCurtidaDepoisDoLogin() {
        // This first tap on the heart happens with no one logged in.
        TelaPrincipalButtomNavi tela = abrirHome();
        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).findViewById(R.id.imvLayoutFaceHairLike).performClick();
        TestSupport.idle();

        String ana = usuario("Ana");
        TestSupport.login(ana, "Usuario");
        ((BottomNavigationView) tela.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // After login the Home tab is selected again and left to settle before the second tap.
        TestSupport.idle();
        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).findViewById(R.id.imvLayoutFaceHairLike).performClick();
        TestSupport.idle();

        // Had the first tap been kept and applied after login, the two taps would cancel out and
        // no like would remain; only the later tap's like may exist.
        assertTrue(TestSupport.ler("Like/" + idPost).hasChild(ana));
    }

    /** A user as CadastrarUsuarioFragment saves her. */
    private static String usuario(String nome) {
        // Builds the user with fixed phone, password and dates; the email is the lower-cased name,
        // so different names give different emails.
        Usuarios usuarios = new Usuarios();
        usuarios.setNome(nome);
        usuarios.setFone("11988887777");
        usuarios.setWhats("11988887777");
        usuarios.setSenha("123456");
        usuarios.setEmail(nome.toLowerCase() + "@email.com");
        usuarios.setAniversario("202503");
        usuarios.setNacimento("19900310");
        usuarios.setPermicao("Usuario");
        usuarios.setImagen("null");
        DatabaseReference firebase = ConfiguracaoFirebase.getFirebase();
        // push().getKey() makes a fresh key; the same key becomes the record's id and its child
        // name under Usuarios, and is returned for TestSupport.login.
        usuarios.setId(firebase.push().getKey());
        firebase.child("Usuarios").child(usuarios.getId()).setValue(usuarios);
        return usuarios.getId();
    }
}
