/*
 * Tests the Home tab of the main activity against barbers, posts and promotions written straight
 * to the database, following each tap into the screen it starts. Robolectric does not launch
 * started activities, so each step takes the started intent, checks its target and builds the next
 * activity from it. The seeding helpers write records under fresh push keys and return those keys,
 * which the tests compare with intent extras. The package-private helpers are also used by
 * ComentariosTest.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.zenravio.software.barbabrava.dao.ConfiguracaoFirebase;
import com.zenravio.software.barbabrava.entidades.Barbeiros;
import com.zenravio.software.barbabrava.entidades.Promocao;
import com.zenravio.software.barbabrava.entidades.Publicacoes;
import com.zenravio.software.barbabrava.telas.Foto;
import com.zenravio.software.barbabrava.telas.TelaListaPromocao;
import com.zenravio.software.barbabrava.telas.TelaPerfilBarbeiro;
import com.zenravio.software.barbabrava.telas.TelaPromocoesAtivas;
import com.zenravio.software.barbabrava.telas.TelaSobreBarbearia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the Home tab (cover, barbers, posts), a barber's profile, a post's photo, promotions, about.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeMostraCapaBarbeirosEPublicacoes_barbeiroAbrePerfil() {
        // The first barber gets two posts and the second one, so the feed must hold 3 and the
        // first barber's profile 2.
        String carlos = barbeiro("Carlos");
        String outro = barbeiro("Jorge");
        publicacao(carlos, "Carlos", "Degradê");
        publicacao(outro, "Jorge", "Barba na navalha");
        publicacao(carlos, "Carlos", "Pigmentação");
        TelaPrincipalButtomNavi tela = abrirHome();

        assertNotNull(((ImageView) tela.findViewById(R.id.imvFragmentoHomeCapa)).getDrawable());
        // The barber list's order is not fixed by this test, so the row is found by its name text.
        View linhaCarlos = linha(tela, R.id.rcvFragmentoHomeBarbeiros, indiceDe(tela, R.id.rcvFragmentoHomeBarbeiros, R.id.txtLayoutListaBarbeiroNome, "Carlos"));
        // both barbers side by side in view, each picture with something to draw though "null" fails to load
        RecyclerView barbeiros = tela.findViewById(R.id.rcvFragmentoHomeBarbeiros);
        // Both barber rows must end within the list's width, and each photo view must have a
        // drawable or a background.
        for (int i = 0; i < 2; i++) {
            View linha = linha(tela, R.id.rcvFragmentoHomeBarbeiros, i);
            assertTrue(linha.getRight() <= barbeiros.getWidth());
            assertTrue(desenha((ImageView) linha.findViewById(R.id.imvLayoutListaBarbeiroFoto)));
        }
        RecyclerView publicacoes = tela.findViewById(R.id.rcvFragmentoHomePublicacoes);
        assertEquals(3, publicacoes.getAdapter().getItemCount());
        // Row 0 is the last post written, so the feed lists newest first; a new post shows 0 likes
        // and the zero-count comment text.
        View primeira = linha(tela, R.id.rcvFragmentoHomePublicacoes, 0);
        assertEquals("Pigmentação", texto(primeira, R.id.layoutFaceHairTitulo));
        assertEquals("0", texto(primeira, R.id.txtLayoutFaceHairCurtidas));
        assertEquals("0 comentários", texto(primeira, R.id.txtLayoutFaceHairVerComentarios));

        linhaCarlos.performClick();
        Intent intent = proxima(tela, TelaPerfilBarbeiro.class);
        // The profile receives the barber's push key in the id extra.
        assertEquals(carlos, intent.getStringExtra("id"));
        TelaPerfilBarbeiro perfil = Robolectric.buildActivity(TelaPerfilBarbeiro.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("Carlos", ((TextView) perfil.findViewById(R.id.txtTelaPerfilBarbeiroNome)).getText().toString());
        assertTrue(desenha((ImageView) perfil.findViewById(R.id.app_bar_image)));
        // The profile lists the posts of this barber only: 2 of the 3.
        assertEquals(2, ((RecyclerView) perfil.findViewById(R.id.rcvTelaPerfilBarbeiro)).getAdapter().getItemCount());
    }

    @Test
    public void fotoDaPublicacaoAbreEmTelaCheia() {
        publicacao(barbeiro("Carlos"), "Carlos", "Degradê");
        TelaPrincipalButtomNavi tela = abrirHome();

        linha(tela, R.id.rcvFragmentoHomePublicacoes, 0).performClick();

        Intent intent = proxima(tela, Foto.class);
        // The photo screen gets the image path exactly as publicacao built it from the post text.
        assertEquals("file:///tmp/Degradê.jpg", intent.getStringExtra("imagen"));
        // Building the photo screen from the intent has to succeed; nothing on it is asserted.
        Robolectric.buildActivity(Foto.class, intent).setup();
    }

    @Test
    public void promocoesListaEAbreDetalhes() {
        Promocao promocao = new Promocao();
        promocao.setNome("Corte + barba");
        promocao.setDescricao("Na quarta-feira");
        promocao.setPremio("20% de desconto");
        promocao.setTipo("Promoção Relâmpago");
        promocao.setImagen("null");
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // The push key becomes the promotion's id, which the detail intent must carry.
        promocao.setId(referencia.push().getKey());
        referencia.child("Promocao").child(promocao.getId()).setValue(promocao);
        TelaPrincipalButtomNavi tela = abrirHome();

        tela.findViewById(R.id.txtFragmentoHomePromocoes).performClick();
        TelaListaPromocao lista = Robolectric.buildActivity(TelaListaPromocao.class, proxima(tela, TelaListaPromocao.class)).setup().get();
        TestSupport.idle();
        // The promotion row is found by name rather than by a fixed position.
        linha(lista, R.id.crvTelaListaPromocoes, indiceDe(lista, R.id.crvTelaListaPromocoes, R.id.txtLayoutListaPromocoesNome, "Corte + barba")).performClick();

        Intent intent = proxima(lista, TelaPromocoesAtivas.class);
        assertEquals(promocao.getId(), intent.getStringExtra("id"));
        TelaPromocoesAtivas detalhes = Robolectric.buildActivity(TelaPromocoesAtivas.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("20% de desconto", ((TextView) detalhes.findViewById(R.id.txtTelaPromocoesAtivasPremio)).getText().toString());
    }

    @Test
    public void sobreAbreATelaDaBarbearia() {
        TelaPrincipalButtomNavi tela = abrirHome();

        tela.findViewById(R.id.txtFragmentoHomeSobre).performClick();

        // Passes if the about screen can be built from the started intent.
        Robolectric.buildActivity(TelaSobreBarbearia.class, proxima(tela, TelaSobreBarbearia.class)).setup();
    }

    // ----- shared with ComentariosTest -----

    static TelaPrincipalButtomNavi abrirHome() {
        // idle after setup lets the feed load before callers look up rows.
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().get();
        TestSupport.idle();
        return tela;
    }

    /** A barber as TelaCadastrarBarbeiro saves him. */
    static String barbeiro(String nome) {
        Barbeiros barbeiro = new Barbeiros();
        barbeiro.setNome(nome);
        barbeiro.setFone("11999990000");
        barbeiro.setEspecialidade("Barba");
        barbeiro.setSenha("123456");
        barbeiro.setEmail(nome.toLowerCase() + "@barbabrava.com");
        barbeiro.setPermicao("Barbeiro");
        barbeiro.setFoto("null");
        DatabaseReference referencia = ConfiguracaoFirebase.getFirebase();
        // A fresh push key on each call, so two barbers with the same name still get separate
        // records.
        barbeiro.setId(referencia.push().getKey());
        referencia.child("Barbeiros").child(barbeiro.getId()).setValue(barbeiro);
        return barbeiro.getId();
    }

    /** A post as TelaPostarFaceHair saves it. */
    static String publicacao(String idBarbeiro, String nomeBarbeiro, String texto) {
        Publicacoes publicacoes = new Publicacoes();
        publicacoes.setCurtidas(0);
        // Fixed date and zero likes on every post.
        publicacoes.setData("10/03/2025");
        publicacoes.setIdUsuario(idBarbeiro);
        // The image path is built from the text, which the full-screen photo test checks.
        publicacoes.setImagen("file:///tmp/" + texto + ".jpg");
        publicacoes.setImagenBarbeiro("null");
        publicacoes.setNomeBarbeiro(nomeBarbeiro);
        publicacoes.setTexto(texto);
        DatabaseReference firabase = ConfiguracaoFirebase.getFirebase();
        publicacoes.setId(firabase.push().getKey());
        firabase.child("Publicacoes").child(publicacoes.getId()).setValue(publicacoes);
        return publicacoes.getId();
    }

    static View linha(Activity tela, int idLista, int posicao) {
        RecyclerView lista = tela.findViewById(idLista);
        // findViewHolderForAdapterPosition returns null when that position has no laid-out holder,
        // so this throws a NullPointerException for rows off screen.
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    static int indiceDe(Activity tela, int idLista, int idTexto, String texto) {
        RecyclerView lista = tela.findViewById(idLista);
        // Only children attached to the list are searched, and the adapter position of the match
        // is returned, not the child index.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View filho = lista.getChildAt(i);
            if (texto.equals(texto(filho, idTexto))) return lista.getChildAdapterPosition(filho);
        }
        // Fails the test when no attached row shows the text.
        throw new AssertionError(texto + " não está na lista");
    }

    private static boolean desenha(ImageView foto) {
        // A photo counts as drawing when either its image or its background is set.
        return foto.getDrawable() != null || foto.getBackground() != null;
    }

    static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    static Intent proxima(Activity tela, Class<?> esperada) {
        // The intent is taken off Robolectric's list of started activities, so a second call sees
        // the next one; null fails the test.
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
