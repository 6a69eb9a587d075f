package com.quavotec.ubhplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParceirosTest {

    @Test
    public void carregaPaginaDosParceirosEVolta() {
        Parceiros ecran = Robolectric.buildActivity(Parceiros.class).setup().get();
        WebView pagina = ecran.findViewById(R.id.webview);
        assertEquals("http://www.saude-app.example/appubhplan/pesquisa.php", shadowOf(pagina).getLastLoadedUrl());
        assertTrue(pagina.getSettings().getJavaScriptEnabled());
        ecran.findViewById(R.id.btn_voltar).performClick();
        assertTrue(ecran.isFinishing());
    }
}
