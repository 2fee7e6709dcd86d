/*
 * Hosts the main screen, where a bottom navigation bar swaps a Home, scheduling or account
 * fragment into a single frame, each tagged "Primeiro" and replacing whatever was there. The
 * stored login id and role in the INFORMACOES_LOGIN_AUTOMATICO preferences decide which fragment a
 * tab shows, with the login fragment shown when no id is stored. The field numeroTela records the
 * visible tab so the back button can return to Home before closing the activity. A realtime
 * database listener on PerfilBarbearia keeps the latest share link, which the toolbar menu sends
 * through a share chooser, and onDestroy detaches that listener.
 */
package com.zenravio.software.barbabrava;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenravio.software.barbabrava.dao.ExampleService;
import com.zenravio.software.barbabrava.entidades.PerfilBarbearia;
import com.zenravio.software.barbabrava.fragmentos.ContaAdminFragment;
import com.zenravio.software.barbabrava.fragmentos.ContaBarbeiroFragment;
import com.zenravio.software.barbabrava.fragmentos.ContaUsuarioFragment;
import com.zenravio.software.barbabrava.fragmentos.HomeFragment;
import com.zenravio.software.barbabrava.fragmentos.LoginFragment;
import com.zenravio.software.barbabrava.fragmentos.NovoAgendarFragment;

public class TelaPrincipalButtomNavi extends AppCompatActivity {

    /**
     * The id and role are read from preferences in onCreate and read again on each scheduling or
     * account tap; link stays null until the database listener delivers a child.
     */
    private String idUduario, permicao, link;
    private TextView mTextMessage;
    private Toolbar toolbar;
    /**
     * Visible tab: 1 for Home, 2 for scheduling, 3 for account; onBackPressed reads it to decide
     * between going Home and finishing.
     */
    private int numeroTela;
    private boolean agendou = false;
    // The cover's listener, removed when the activity is destroyed.
    private DatabaseReference databaseReferencePerfilBarbearia;
    private ChildEventListener ouvinteCapa;

    /**
     * Static so the static finalizarAgendamento can reach the bar without an activity instance; it
     * is assigned in onCreate, so it holds nothing before the activity has been created.
     */
    public static BottomNavigationView navigation;

    /**
     * Maps each bottom bar item to the fragment it loads, choosing by stored login state for the
     * scheduling and account tabs.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each handled item returns true so the bar shows it as selected; an unknown id falls
            // through to false, leaving the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    numeroTela = 1;

                    setTitle("Home");
                    HomeFragment fragmento = new HomeFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // replace removes the fragment currently in frameHome, so only one screen
                    // fragment sits in the frame at a time.
                    ft.replace(R.id.frameHome, fragmento, "Primeiro");
                    ft.commit();

                    return true;

                case R.id.navigation_dashboard:

                    numeroTela = 2;

                    setTitle("Agendar");
                    // Read fresh on each tap rather than reused from onCreate, so a login or
                    // logout done inside a fragment takes effect the next time this tab is chosen.
                    SharedPreferences dadosUsuarios = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",
                            Context.MODE_PRIVATE);

                    idUduario = dadosUsuarios.getString("id", null);
                    permicao = dadosUsuarios.getString("permicao", null);

                    // Only the presence of an id matters here; any stored role may open the
                    // scheduling screen.
                    if (idUduario != null) {

                        numeroTela = 2;

                        NovoAgendarFragment fragmentoAgendar = new NovoAgendarFragment();
                        FragmentManager gerenciador = getSupportFragmentManager();
                        FragmentTransaction transacao = gerenciador.beginTransaction();
                        transacao.replace(R.id.frameHome, fragmentoAgendar, "Primeiro");
                        transacao.commit();

                    } else {

                        numeroTela = 2;

                        LoginFragment fragmentoLogin = new LoginFragment();
                        FragmentManager gerenciadorLogin = getSupportFragmentManager();
                        FragmentTransaction transacaoLogin = gerenciadorLogin.beginTransaction();
                        transacaoLogin.replace(R.id.frameHome, fragmentoLogin, "Primeiro");
                        transacaoLogin.commit();

                    }
                    return true;

                case R.id.navigation_notifications:

                    numeroTela = 3;

                    setTitle("Minha Conta");

                    SharedPreferences dadosUsuariosPermicao = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",
                            Context.MODE_PRIVATE);

                    idUduario = dadosUsuariosPermicao.getString("id", null);
                    permicao = dadosUsuariosPermicao.getString("permicao", null);

                    // Each test checks the id before calling equals, so with no stored id the
                    // chain reaches the login fragment without touching permicao; for example, an
                    // id with role Barbeiro fails the first two tests and opens
                    // ContaBarbeiroFragment.
                    if (idUduario != null && permicao.equals("Usuario")) {

                        numeroTela = 3;

                        //Direcionando Usuários
                        ContaUsuarioFragment contaUsuario = new ContaUsuarioFragment();
                        FragmentManager gerenciadorconta = getSupportFragmentManager();
                        FragmentTransaction transacaoconta = gerenciadorconta.beginTransaction();
                        transacaoconta.replace(R.id.frameHome, contaUsuario, "Primeiro");
                        transacaoconta.commit();

                    } else {

                        if (idUduario != null && permicao.equals("Admin")) {

                            numeroTela = 3;

                            //Direcionando Admin
                            ContaAdminFragment contaAdmin = new ContaAdminFragment();
                            FragmentManager gerenciadorcontaAdmin = getSupportFragmentManager();
                            FragmentTransaction transacaocontaAdmin = gerenciadorcontaAdmin.beginTransaction();
                            transacaocontaAdmin.replace(R.id.frameHome, contaAdmin, "Primeiro");
                            transacaocontaAdmin.commit();

                        } else {
                            if (idUduario != null && permicao.equals("Barbeiro")) {

                                numeroTela = 3;

                                //Direcionando Barbeiro
                                ContaBarbeiroFragment contaBarbeiro = new ContaBarbeiroFragment();
                                FragmentManager gerenciadorcontaBarbeiro = getSupportFragmentManager();
                                FragmentTransaction transacaocontaBarbeiro = gerenciadorcontaBarbeiro.beginTransaction();
                                transacaocontaBarbeiro.replace(R.id.frameHome, contaBarbeiro, "Primeiro");
                                transacaocontaBarbeiro.commit();

                            } else {

                                // Reached when no id is stored, or when the stored role matches
                                // none of Usuario, Admin or Barbeiro.
                                numeroTela = 3;

                                LoginFragment fragmentoLogin = new LoginFragment();
                                FragmentManager gerenciadorLogin = getSupportFragmentManager();
                                FragmentTransaction transacaoLogin = gerenciadorLogin.beginTransaction();
                                transacaoLogin.replace(R.id.frameHome, fragmentoLogin, "Primeiro");
                                transacaoLogin.commit();

                            }
                        }
                    }
                    return true;
            }
            return false;
        }

    };

    /**
     * Sets up the bar and toolbar, shows the welcome dialog to users with no stored id, starts the
     * share-link listener, then loads Home directly rather than through the bar listener, so
     * numeroTela and the title are set here by hand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_principal_buttom_navi);

        mTextMessage = (TextView) findViewById(R.id.message);

        toolbar = (Toolbar) findViewById(R.id.toolbarTelaBottomNavigation);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Makes the toolbar the action bar so the items inflated in onCreateOptionsMenu appear in
        // it.
        setSupportActionBar(toolbar);

        SharedPreferences dadosUsuarios = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",
                Context.MODE_PRIVATE);
        //Pegar texto do SharedPreferences
        idUduario = dadosUsuarios.getString("id", null);
        permicao = dadosUsuarios.getString("permicao", null);

        // Only users with no stored id, such as a first run or after logout, see the welcome
        // dialog.
        if (idUduario == null) {
            chamaTutorial();
        }

        //chamando link da app
        chamaCapa();

        numeroTela = 1;

        setTitle("Home");
        HomeFragment fragmento = new HomeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameHome, fragmento, "Primeiro");
        ft.commit();

        //Serviço local
        startService(new Intent(getBaseContext(), ExampleService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_agendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This item shares the link rather than scheduling anything; until the database has
        // delivered a link the tap is ignored.
        if (item.getItemId() == R.id.agendamento) {

            if (link != null) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Compartilhando frase");
                share.putExtra(android.content.Intent.EXTRA_TEXT, link);

                startActivity(Intent.createChooser(share, "Compartilhando"));

            }
        }
        // Passing the item to the superclass keeps default handling for every other menu item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the welcome dialog; its button highlights the account tab, loads the login fragment
     * into the frame and closes the dialog.
     */
    private void chamaTutorial() {

        //setando dialog para abrir
        Dialog dialog = new Dialog(TelaPrincipalButtomNavi.this);
        dialog.setContentView(R.layout.layout_seja_bem_vindo);//layout mãe
        dialog.setTitle("");

        // Looked up on the dialog, not the activity, because the button belongs to the dialog's
        // layout set just above.
        Button btnLayoutSejaBemVindo = (Button) dialog.findViewById(R.id.btnLayoutSejaBemVindo);

        //Button fechar do primeiro layout
        btnLayoutSejaBemVindo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // setChecked only moves the bar's highlight and does not run the selection
                // listener, so the fragment is replaced by hand below.
                navigation.getMenu().findItem(R.id.navigation_notifications).setChecked(true);

                LoginFragment fragmentoLogin = new LoginFragment();
                FragmentManager gerenciadorLogin = getSupportFragmentManager();
                FragmentTransaction transacaoLogin = gerenciadorLogin.beginTransaction();
                transacaoLogin.replace(R.id.frameHome, fragmentoLogin, "Primeiro");
                transacaoLogin.commit();

                dialog.dismiss();
            }
        });

        //Chamo a dialog
        dialog.show();

    }

    /**
     * Highlights the account tab through the static bar field; it changes only the checked item
     * and loads no fragment, and it needs onCreate to have assigned navigation first.
     */
    public static void finalizarAgendamento() {

        navigation.getMenu().findItem(R.id.navigation_notifications).setChecked(true);

    }

    /**
     * Attaches a child listener to PerfilBarbearia whose only work is keeping link up to date for
     * the share menu.
     */
    private void chamaCapa() {

        databaseReferencePerfilBarbearia = FirebaseDatabase.getInstance().getReference("PerfilBarbearia");
        // addChildEventListener returns the listener it was given, which is kept so onDestroy can
        // detach exactly this one.
        ouvinteCapa = databaseReferencePerfilBarbearia.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // onChildAdded fires once for each existing child when attached and again for each
                // later addition, so link ends up holding the link of the last child delivered.
                PerfilBarbearia perbar = dataSnapshot.getValue(PerfilBarbearia.class);

                link = perbar.getLink();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops database callbacks from writing link after the activity is gone.
        databaseReferencePerfilBarbearia.removeEventListener(ouvinteCapa);
    }

    /**
     * From tab 2 or 3, Back returns to Home and highlights it instead of leaving; from Home it
     * finishes, so on the account tab the first Back shows Home and the second closes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        if (numeroTela != 1) {

            navigation.getMenu().findItem(R.id.navigation_home).setChecked(true);

            numeroTela = 1;

            HomeFragment fragmento = new HomeFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameHome, fragmento, "Primeiro");
            ft.commit();

        } else {

            if (numeroTela == 1) {
                finish();
            }
        }
    }
}
