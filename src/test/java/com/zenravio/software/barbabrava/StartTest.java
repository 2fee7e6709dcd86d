/*
 * Robolectric tests that start the bottom-navigation main screen on the in-memory database, reset
 * before each test, and drive it through clicks and back presses. The checks wait on
 * TestSupport.idle(), because database callbacks and fragment changes run only when the main
 * looper is drained. The first test also renders the screen and the welcome dialog into PNG files
 * through salvarImagem. The second checks that a recreated screen holds one database listener of
 * its own classes and that its click starts a share chooser.
 */
package com.zenravio.software.barbabrava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zenravio.software.barbabrava.fragmentos.HomeFragment;
import com.zenravio.software.barbabrava.fragmentos.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 1 and 2: what a new user sees on start, and the shop's link shared from the toolbar. The first
 * test is also the app's start command (see README): it leaves a picture of the main screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        // Clears the saved login and restores the initial data, so each test sees a new user's
        // first start.
        TestSupport.reset();
    }

    @Test
    public void novoUsuarioVeHomeBoasVindasELogin() throws Exception {
        // setup() runs create, start and resume, so the views and the first fragment exist before
        // the checks.
        ActivityController<TelaPrincipalButtomNavi> controller =
                Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup();
        TelaPrincipalButtomNavi tela = controller.get();
        TestSupport.idle();

        Toolbar toolbar = tela.findViewById(R.id.toolbarTelaBottomNavigation);
        assertEquals("Home", toolbar.getTitle());
        BottomNavigationView navigation = tela.findViewById(R.id.navigation);
        assertEquals(3, navigation.getMenu().size());
        assertEquals("Home", navigation.getMenu().getItem(0).getTitle());
        assertEquals("Agendar", navigation.getMenu().getItem(1).getTitle());
        assertEquals("Minha Conta", navigation.getMenu().getItem(2).getTitle());
        assertTrue(tela.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof HomeFragment);

        // The welcome dialog is shown on start without any click, so it is the latest dialog.
        Dialog boasVindas = ShadowDialog.getLatestDialog();
        assertTrue(boasVindas.isShowing());
        salvarImagem(tela.getWindow().getDecorView(), "tela-principal.png");
        salvarImagem(boasVindas.getWindow().getDecorView(), "tela-boas-vindas.png");

        boasVindas.findViewById(R.id.btnLayoutSejaBemVindo).performClick();
        TestSupport.idle();
        assertTrue(tela.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof LoginFragment);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_notifications).isChecked());

        // back from another tab goes home, back on home closes
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestSupport.idle();
        // Back on another tab returns to HomeFragment; only the second back, on home, finishes the
        // activity.
        tela.onBackPressed();
        TestSupport.idle();
        assertTrue(tela.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof HomeFragment);
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void compartilhaLinkDaBarbearia() {
        // after a rotation only the new screen listens to the shop's profile
        TelaPrincipalButtomNavi tela = Robolectric.buildActivity(TelaPrincipalButtomNavi.class).setup().recreate().get();
        TestSupport.idle();
        // ouvintes matches listener classes named after the activity plus '$'; a count of 1 means
        // the destroyed activity removed its own listener.
        assertEquals(1, TestSupport.ouvintes(TelaPrincipalButtomNavi.class));

        tela.findViewById(R.id.agendamento).performClick();

        // Robolectric records the intent rather than opening the chooser; the share intent sits in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(tela).getNextStartedActivity();
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    private static void salvarImagem(View view, String nome) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // This paints real pixels only because the class runs in GraphicsMode NATIVE.
        view.draw(new android.graphics.Canvas(bitmap));
        File pasta = new File("target");
        pasta.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pasta, nome))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
