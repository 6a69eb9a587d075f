package com.quavotec.ubhplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.BdConfiguracao;

/**
 * O arranque da app como o Android o faz, com o Robolectric por anfitrião (não faz parte dos
 * testes): o servidor substituto de stubs/ para onde a app aponta, a actividade de entrada do
 * manifesto, o ecrã de abertura, e o ecrã que então se vê.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        new BdConfiguracao(0).apontar();
        Result resultado = new JUnitCore().run(Arranque.class);
        resultado.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent entrada = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity ecran = abrir(entrada);
        System.out.println("Abertura: " + ecran.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ecran = abrir(shadowOf(ecran).getNextStartedActivity());
        System.out.println("Ecrã: " + ecran.getClass().getSimpleName());
        botoes(ecran.getWindow().getDecorView());
    }

    private static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> classe =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private static void botoes(View vista) {
        if (vista instanceof Button) {
            System.out.println("  [" + ((Button) vista).getText() + "]");
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                botoes(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
