package com.quavotec.ubhplan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servidor.BdConfiguracao;

/** Tests through the app's screens and the server's stand-in over HTTPS, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ComServidor {
    BdConfiguracao servidor;

    @Before
    public void ligar() throws Exception {
        servidor = new BdConfiguracao(0).apontar();
    }

    @After
    public void desligar() throws Exception {
        servidor.parar();
    }

    /** Idles the main looper, where Volley hands its answers, until done; 10 s at most. */
    static void esperar(BooleanSupplier feito) {
        long fim = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!feito.getAsBoolean()) {
            assertTrue("sem resposta do servidor", System.currentTimeMillis() < fim);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks, then waits for the next toast and gives its text. */
    static String toast(Activity ecran, int botao) {
        int antes = ShadowToast.shownToastCount();
        ecran.findViewById(botao).performClick();
        esperar(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    static void escrever(Activity ecran, int campo, String texto) {
        ((TextView) ecran.findViewById(campo)).setText(texto);
    }

    static String texto(Activity ecran, int campo) {
        return ((TextView) ecran.findViewById(campo)).getText().toString();
    }

    static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** Opens the screen that this one started. */
    static <T extends Activity> T seguinte(Activity ecran, Class<T> classe) {
        return Robolectric.buildActivity(classe, shadowOf(ecran).getNextStartedActivity()).setup().get();
    }

    /** RegisterFragment, filled and sent: gives the screen once the answer's toast shows. */
    static LoginRegister registar(String nome, String correio) {
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        ecran.findViewById(R.id.btn_novoregisto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        escrever(ecran, R.id.et_nome, nome);
        escrever(ecran, R.id.et_telefone, "912345678");
        escrever(ecran, R.id.et_email, correio);
        ((CheckBox) ecran.findViewById(R.id.autorizo02)).setChecked(true);
        toast(ecran, R.id.btn_registar);
        return ecran;
    }

    /** LoginFragment with this email and password: gives the screen once the answer shows. */
    static LoginRegister entrar(String correio, String codigo, boolean manter) {
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        escrever(ecran, R.id.et_email, correio);
        escrever(ecran, R.id.et_password, codigo);
        ((CheckBox) ecran.findViewById(R.id.et_loged)).setChecked(manter);
        int antes = ShadowToast.shownToastCount();
        ecran.findViewById(R.id.btn_login).performClick();
        esperar(() -> ecran.isFinishing() || ShadowToast.shownToastCount() > antes);
        return ecran;
    }

    /** The new password logs in and the old one no longer does. */
    static void soEntraCom(String correio, String nova, String antiga) {
        assertFalse(entrar(correio, antiga, false).isFinishing());
        assertTrue(entrar(correio, nova, false).isFinishing());
    }

    /** A client registered through the app, logged in: Utilizador as LoginFragment opens it. */
    Utilizador cliente(String correio, boolean manter) {
        registar("Ana Silva", correio);
        LoginRegister login = entrar(correio, servidor.correios.get(correio), manter);
        return seguinte(login, Utilizador.class);
    }
}
