package com.quavotec.ubhplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.BdConfiguracao;

public class ContaTest extends ComServidor {

    @Test
    public void registoEnviaPasswordPorEmailUmaVezPorEmail() throws Exception {
        LoginRegister ecran = registar("Ana Silva", "ana@correio.pt");
        assertEquals("Registou-se com sucesso!", ShadowToast.getTextOfLatestToast());
        assertNotNull(servidor.correios.get("ana@correio.pt"));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        aviso.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ecran.isFinishing());

        registar("Outra Pessoa", "ana@correio.pt");
        assertEquals("Email já registado", ShadowToast.getTextOfLatestToast());
        registar("Rui Sousa", "Rui.Sousa@mail.correio-1.pt");
        assertEquals("Registou-se com sucesso!", ShadowToast.getTextOfLatestToast());

        // a server error page instead of JSON: the error shows and the dialog closes
        servidor.parar();
        servidor = new BdConfiguracao(0) {
            @Override
            protected String responder(Map<String, String> campos) {
                return "<b>Warning</b>: mysqli_connect(): Connection refused";
            }
        }.apontar();
        registar("Rui Sousa", "rui@correio.pt");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginGuardaOClienteEAbreUtilizador() throws Exception {
        registar("Ana Silva", "ana@correio.pt");
        LoginRegister errado = entrar("ana@correio.pt", "Errada1@x", false);
        assertEquals("Email ou password incorretos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(errado).getNextStartedActivity());

        LoginRegister certo = entrar("ana@correio.pt", servidor.correios.get("ana@correio.pt"), false);
        Intent aberto = shadowOf(certo).getNextStartedActivity();
        assertEquals(Utilizador.class.getName(), aberto.getComponent().getClassName());
        SharedPreferences info = userInfo();
        assertEquals("cliente", info.getString("tabela", null));
        assertEquals("1", info.getString("numero", null));
        assertEquals("loggedout", info.getString("loginStatus", null));

        Utilizador utilizador = Robolectric.buildActivity(Utilizador.class, aberto).setup().get();
        assertEquals("1", texto(utilizador, R.id.ut_numero));
        assertEquals("Ana Silva", texto(utilizador, R.id.ut_nome));
        assertEquals("ana@correio.pt", texto(utilizador, R.id.ut_correio));

        // dialog cancelled and screen left before the reply (the stand-in, held, answers after):
        // the reply is dropped, no crash
        ActivityController<LoginRegister> saiu = Robolectric.buildActivity(LoginRegister.class).setup();
        escrever(saiu.get(), R.id.et_email, "ana@correio.pt");
        escrever(saiu.get(), R.id.et_password, servidor.correios.get("ana@correio.pt"));
        synchronized (servidor) {
            saiu.get().findViewById(R.id.btn_login).performClick();
            ShadowDialog.getLatestDialog().cancel();
            saiu.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (long fim = System.currentTimeMillis() + 10_000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < fim; ) {
            Thread.sleep(10);
        }
        assertFalse("sem resposta do servidor", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessaoMantidaVaiDiretoAoUtilizador() {
        cliente("ana@correio.pt", true);
        assertEquals("loggedin", userInfo().getString("loginStatus", null));
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        assertEquals(Utilizador.class.getName(),
                shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void recuperarEnviaNovaPassword() {
        registar("Ana Silva", "ana@mail.correio.pt");
        String antiga = servidor.correios.get("ana@mail.correio.pt");
        LoginRegister login = Robolectric.buildActivity(LoginRegister.class).setup().get();
        login.findViewById(R.id.btn_novocodigo).performClick();
        RecuperarCodigo ecran = seguinte(login, RecuperarCodigo.class);

        escrever(ecran, R.id.rec_email, "ana@correio");
        assertEquals("Email incorreto...", toast(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.rec_email, "rui@correio.pt");
        assertEquals("Email não registado", toast(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.rec_email, "ana@mail.correio.pt");
        assertEquals("Enviamos para o seu email uma nova Password", toast(ecran, R.id.btn_confirmar));
        assertEquals(LoginRegister.class.getName(),
                shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());

        String nova = servidor.correios.get("ana@mail.correio.pt");
        assertNotEquals(antiga, nova);
        soEntraCom("ana@mail.correio.pt", nova, antiga);
    }

    @Test
    public void cartaoMostraNumeroENome() {
        Utilizador ecran = cliente("ana@correio.pt", false);
        ecran.findViewById(R.id.btn_cartaoubhplan).performClick();
        AlertDialog cartao = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) cartao.findViewById(R.id.ut_numero)).getText().toString());
        assertEquals("Ana Silva", ((TextView) cartao.findViewById(R.id.ut_nome)).getText().toString());
    }
}
