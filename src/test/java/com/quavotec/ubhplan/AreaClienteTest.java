package com.quavotec.ubhplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AreaClienteTest extends ComServidor {

    static Dadospessoais dadosPessoais(Activity ecran, int botao) {
        ecran.findViewById(botao).performClick();
        Dadospessoais dados = seguinte(ecran, Dadospessoais.class);
        esperar(() -> !texto(dados, R.id.ut_numero).isEmpty());
        return dados;
    }

    static DadospessoaisAlterar alterarDados(Dadospessoais dados) {
        dados.findViewById(R.id.btn_alterar).performClick();
        DadospessoaisAlterar ecran = seguinte(dados, DadospessoaisAlterar.class);
        esperar(() -> !texto(ecran, R.id.alt_nome).isEmpty());
        return ecran;
    }

    /** A check's toast, with nothing sent: no progress dialog shows. */
    static String recusa(Activity ecran, int botao) {
        int dialogos = ShadowDialog.getShownDialogs().size();
        String texto = toast(ecran, botao);
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        return texto;
    }

    @Test
    public void dadosPessoaisVemDoServidor() {
        Dadospessoais dados = dadosPessoais(cliente("ana@correio.pt", false), R.id.btn_dadospessoais);
        assertEquals("1", texto(dados, R.id.ut_numero));
        assertEquals("Ana Silva", texto(dados, R.id.ut_nome));
        assertEquals("ana@correio.pt", texto(dados, R.id.ut_correio));
        assertEquals("912345678", texto(dados, R.id.ut_telefone));
        assertEquals(servidor.correios.get("ana@correio.pt"), texto(dados, R.id.ut_codigo));
        dados.findViewById(R.id.btn_voltar).performClick();
        assertEquals(Utilizador.class.getName(), shadowOf(dados).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alterarDadosVerificaEGuarda() {
        DadospessoaisAlterar ecran = alterarDados(dadosPessoais(cliente("ana@correio.pt", false), R.id.btn_dadospessoais));
        assertEquals("Ana Silva", texto(ecran, R.id.alt_nome));
        // no birth date and no postal code given yet: the fields stay empty
        assertEquals("", texto(ecran, R.id.alt_mes) + texto(ecran, R.id.alt_dia) + texto(ecran, R.id.alt_postext));
        escrever(ecran, R.id.alt_nome, "Ana");
        assertEquals("Nome e Sobrenome incorreto", recusa(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.alt_nome, "Ana Maria Silva");
        ((RadioButton) ecran.findViewById(R.id.gen_feminino)).setChecked(true);
        escrever(ecran, R.id.alt_dia, "31");
        escrever(ecran, R.id.alt_mes, "04");
        escrever(ecran, R.id.alt_ano, "1990");
        assertEquals("Dia incorreto", recusa(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.alt_dia, "15");
        escrever(ecran, R.id.alt_morada, "Rua Direita 1");
        escrever(ecran, R.id.alt_postpostal, "100");
        escrever(ecran, R.id.alt_postext, "100");
        escrever(ecran, R.id.alt_postlocalidade, "Lisboa");
        assertEquals("Codigo Postal incorreto", recusa(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.alt_postpostal, "1000");
        escrever(ecran, R.id.alt_telefone, "96123");
        assertEquals("Telefone incorreto", recusa(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.alt_telefone, "961234567");
        escrever(ecran, R.id.alt_contribuinte, "123456789");
        assertEquals("Dados alterados", toast(ecran, R.id.btn_confirmar));
        assertTrue(ecran.isFinishing());

        Dadospessoais dados = dadosPessoais(Robolectric.buildActivity(Utilizador.class).setup().get(), R.id.btn_dadospessoais);
        assertEquals("Ana Maria Silva", texto(dados, R.id.ut_nome));
        assertEquals("feminino", texto(dados, R.id.ut_genero));
        assertEquals("1990-04-15", texto(dados, R.id.ut_nascimento));
        assertEquals("1000-100 Lisboa", texto(dados, R.id.ut_postal));

        DadospessoaisAlterar outra = alterarDados(dados);
        assertTrue(((RadioButton) outra.findViewById(R.id.gen_feminino)).isChecked());
        assertEquals("15", texto(outra, R.id.alt_dia));
        assertEquals("04", texto(outra, R.id.alt_mes));
        assertEquals("1990", texto(outra, R.id.alt_ano));
        assertEquals("1000", texto(outra, R.id.alt_postpostal));
        assertEquals("100", texto(outra, R.id.alt_postext));
        assertEquals("Lisboa", texto(outra, R.id.alt_postlocalidade));
        outra.findViewById(R.id.btn_cancelar).performClick();
        assertEquals(LoginRegister.class.getName(), shadowOf(outra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alterarPasswordValidaConfirmaEAltera() {
        Utilizador utilizador = cliente("ana@correio.pt", false);
        String antiga = servidor.correios.get("ana@correio.pt");
        utilizador.findViewById(R.id.btn_alterarcodigo).performClick();
        AlterarCodigo ecran = seguinte(utilizador, AlterarCodigo.class);

        escrever(ecran, R.id.et_password, "Cur1@");
        assertEquals("Código com minimo de 8 carateres", toast(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.et_password, "semmaiuscula1@");
        String fraca = toast(ecran, R.id.btn_confirmar);
        assertTrue(fraca.startsWith("Password fraca"));
        assertEquals(fraca, toast(ecran, R.id.btn_confirmar));

        escrever(ecran, R.id.et_password, "Nova1234@");
        assertEquals("Password aceite.", toast(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.et_repassword, "Nova1234#");
        assertEquals("Confirmação incorreta", toast(ecran, R.id.btn_confirmar));
        escrever(ecran, R.id.et_repassword, "Nova1234@");
        assertEquals("Dados alterados", toast(ecran, R.id.btn_confirmar));
        assertTrue(ecran.isFinishing());

        soEntraCom("ana@correio.pt", "Nova1234@", antiga);

        AlterarCodigo outra = Robolectric.buildActivity(AlterarCodigo.class).setup().get();
        outra.findViewById(R.id.btn_cancelar).performClick();
        assertEquals(LoginRegister.class.getName(), shadowOf(outra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairLimpaSoASessaoNaoMantida() {
        Utilizador naoMantida = cliente("rui@correio.pt", false);
        naoMantida.findViewById(R.id.btn_opcoes).performClick();
        assertTrue(userInfo().getAll().isEmpty());
        assertEquals(LoginRegister.class.getName(),
                shadowOf(naoMantida).getNextStartedActivity().getComponent().getClassName());

        Utilizador mantida = cliente("ana@correio.pt", true);
        mantida.findViewById(R.id.btn_opcoes).performClick();
        assertTrue(mantida.isFinishing());
        assertNull(shadowOf(mantida).getNextStartedActivity());
        assertEquals("ana@correio.pt", userInfo().getString("correio", null));
    }
}
