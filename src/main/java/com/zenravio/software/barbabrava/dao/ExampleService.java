/*
 * Keeps at most one Firebase child listener alive, tied to the barber id read from the login
 * preferences. Each onStartCommand reads those preferences again. If there is no listener yet or
 * the id has changed, pararOuvinte removes the old listener and chamaAgendamentos registers a new
 * one; the same id leaves things as they are. Each record that matches the query becomes a
 * notification and is then rewritten so it drops out of the query. onDestroy removes the listener
 * so the query does not outlive the service.
 */
package com.zenravio.software.barbabrava.dao;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.zenravio.software.barbabrava.R;
import com.zenravio.software.barbabrava.entidades.Pedidos;

/**
 * Serviço local iniciado pela TelaPrincipalButtomNavi e pelo login de um barbeiro, parado pelo
 * "Sair" dele. Com um barbeiro logado, escuta PedidosRealizadosBarbeiro/<id dele> e avisa com uma
 * notificação cada agendamento com statusNotificacao "falso"; depois marca "verdadeiro" para avisar
 * uma vez só. Sem barbeiro logado não faz nada e se encerra.
 */
public class ExampleService extends Service {

    /**
     * Channel id shared by createNotificationChannel and the NotificationCompat.Builder; both must
     * name the same channel for notifications to post on Android 8 and later.
     */
    private static final String CANAL = "agendamentos";

    /**
     * The barber whose orders are being watched; onStartCommand compares it with the stored id to
     * decide whether the listener must be replaced.
     */
    private String idBarbeiro;
    /**
     * consulta and ouvinte are kept together because removeEventListener must be called on the
     * same query the listener was added to.
     */
    private Query consulta;
    private ChildEventListener ouvinte;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SharedPreferences dadosUsuarios = getSharedPreferences("INFORMACOES_LOGIN_AUTOMATICO",
                Context.MODE_PRIVATE);
        String id = dadosUsuarios.getString("id", null);
        String permicao = dadosUsuarios.getString("permicao", null);

        // START_NOT_STICKY keeps the system from recreating a service that has nothing to watch.
        if (id == null || !"Barbeiro".equals(permicao)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Iniciado de novo com o mesmo barbeiro: o ouvinte que já existe continua valendo.
        if (ouvinte == null || !id.equals(idBarbeiro)) {
            pararOuvinte();
            idBarbeiro = id;
            chamaAgendamentos();
        }
        // START_STICKY asks the system to restart the service if it is killed; the restart runs
        // onStartCommand again, which reads the preferences again.
        return START_STICKY;
    }

    private void chamaAgendamentos() {

        NotificationManager gerenciador = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel with an id that already
        // exists does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gerenciador.createNotificationChannel(new NotificationChannel(CANAL, "Agendamentos",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        // equalTo("falso") on statusNotificacao limits the listener to orders not yet notified.
        // onChildAdded fires once for each such order already present, then once for each new one.
        consulta = ConfiguracaoFirebase.getFirebase().child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                .orderByChild("statusNotificacao").equalTo("falso");
        ouvinte = consulta.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                Pedidos pedido = dataSnapshot.getValue(Pedidos.class);

                NotificationCompat.Builder notificacao = new NotificationCompat.Builder(ExampleService.this, CANAL)
                        .setSmallIcon(R.drawable.icone_notificacao)
                        .setContentTitle("Novo agendamento")
                        .setContentText(pedido.getNome() + " - " + pedido.getData() + " às " + pedido.getHorario())
                        .setAutoCancel(true);
                // The notification id comes from the order id's hashCode, so a second notification
                // for the same order replaces the first instead of stacking.
                gerenciador.notify(pedido.getId().hashCode(), notificacao.build());

                // Sai da consulta ("falso"), então o mesmo agendamento não é avisado de novo.
                ConfiguracaoFirebase.getFirebase().child("PedidosRealizadosBarbeiro").child(idBarbeiro)
                        .child(pedido.getId()).child("statusNotificacao").setValue("verdadeiro");
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void pararOuvinte() {
        if (ouvinte != null) {
            consulta.removeEventListener(ouvinte);
            // Clearing ouvinte makes the next onStartCommand register a new listener.
            ouvinte = null;
        }
    }

    @Override
    public void onDestroy() {
        pararOuvinte();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
