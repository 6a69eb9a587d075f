package com.quavotec.ubhplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MensagemTest {
    private Mensagem ecran;

    @Before
    public void abrir() {
        ecran = Robolectric.buildActivity(Mensagem.class).setup().get();
        escrever(R.id.msg_nome, "Ana Silva");
        escrever(R.id.msg_email, "ana@correio.pt");
        escrever(R.id.msg_telefone, "912345678");
        escrever(R.id.msg_mensagem, "Quero saber mais");
    }

    @Test
    public void campoVazioMostraErroENaoEnvia() {
        escrever(R.id.msg_mensagem, "");
        ecran.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Mensagem Obrigatória", ((EditText) ecran.findViewById(R.id.msg_mensagem)).getError());
        assertNull(shadowOf(ecran).getNextStartedActivity());
    }

    @Test
    public void semAssuntoPedeAssunto() {
        ecran.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Selecione o assunto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ecran).getNextStartedActivity());
    }

    @Test
    public void enviaPorEmailEConfirma() {
        ((Spinner) ecran.findViewById(R.id.msg_assunto)).setSelection(2);
        ecran.findViewById(R.id.btn_enviar).performClick();

        Intent escolha = shadowOf(ecran).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"geral@saude-app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Mensagem da APP: Reclamação", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nome: Ana Silva\nTelefone: 912345678\nEmail: ana@correio.pt\nMensagem: Quero saber mais",
                email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        shadowOf(ecran).receiveResult(escolha, Activity.RESULT_OK, null);
        AlertDialog confirmacao = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ecran.isFinishing());
    }

    private void escrever(int id, String texto) {
        ((EditText) ecran.findViewById(id)).setText(texto);
    }
}
