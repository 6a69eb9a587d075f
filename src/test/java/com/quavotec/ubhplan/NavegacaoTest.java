package com.quavotec.ubhplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavegacaoTest {

    @Test
    public void aberturaPassaAoEcranPrincipal() {
        Activity abertura = Robolectric.buildActivity(EcranAbertura.class).setup().get();
        assertNull(shadowOf(abertura).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(EcranPrincipal.class.getName(),
                shadowOf(abertura).getNextStartedActivity().getComponent().getClassName());
        assertTrue(abertura.isFinishing());
    }

    @Test
    public void ecranPrincipalAbreCadaEcran() {
        Activity principal = Robolectric.buildActivity(EcranPrincipal.class).setup().get();
        int[] botoes = {R.id.btn_areacliente, R.id.btn_mensagem, R.id.btn_parceiros};
        Class<?>[] ecrans = {LoginRegister.class, Mensagem.class, Parceiros.class};
        for (int i = 0; i < botoes.length; i++) {
            principal.findViewById(botoes[i]).performClick();
            assertEquals(ecrans[i].getName(),
                    shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginRegisterTrocaEntreLoginERegisto() {
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        assertTrue(fragmento(ecran) instanceof LoginFragment);
        ecran.findViewById(R.id.btn_novoregisto).performClick();
        assertTrue(fragmento(ecran) instanceof RegisterFragment);
        ecran.findViewById(R.id.btn_entrar).performClick();
        assertTrue(fragmento(ecran) instanceof LoginFragment);
    }

    @Test
    public void loginSemEmailPedeEmail() {
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        ecran.findViewById(R.id.btn_login).performClick();
        assertEquals("Email Obrigatório", ((EditText) ecran.findViewById(R.id.et_email)).getError());
    }

    @Test
    public void registoSemTermosNaoEnvia() {
        LoginRegister ecran = Robolectric.buildActivity(LoginRegister.class).setup().get();
        ecran.findViewById(R.id.btn_novoregisto).performClick();
        fragmento(ecran);
        ((EditText) ecran.findViewById(R.id.et_nome)).setText("Ana Silva");
        ((EditText) ecran.findViewById(R.id.et_telefone)).setText("912345678");
        ((EditText) ecran.findViewById(R.id.et_email)).setText("ana@correio.pt");
        ecran.findViewById(R.id.btn_registar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tem de aceitar os termos"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Fragment fragmento(LoginRegister ecran) {
        ShadowLooper.idleMainLooper();
        return ecran.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
