/*
 * Shows the opening layout for 1.5 seconds, then opens EcranPrincipal and finishes itself, so Back
 * does not return to this screen.
 */
package com.quavotec.ubhplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class EcranAbertura extends Activity {
    Handler ecranInicial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abertura_ecran);


        ecranInicial = new Handler();
        ecranInicial.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(EcranAbertura.this, EcranPrincipal.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops the delayed switch from firing after the activity has
        // been destroyed.
        ecranInicial.removeCallbacksAndMessages(null);
    }
}
