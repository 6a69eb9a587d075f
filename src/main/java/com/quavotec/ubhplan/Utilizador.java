/*
 * Shows the user profile kept in the private "UserInfo" preferences and offers actions on it.
 * onCreate checks that a "numero" is stored, fills four text views and wires four buttons: a card
 * dialog built by cartaoubhplan, the personal data screen, the code change screen, and an options
 * button that clears every preference when the stored "loginStatus" is "loggedout". When the
 * activity is destroyed, trimCache deletes the app's cache directory through the recursive
 * deleteDir.
 */
package com.quavotec.ubhplan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Utilizador extends AppCompatActivity {
    TextView tabela, numero, nome, correio;
    SharedPreferences sharedPreferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utilizador);
        sharedPreferences =  getSharedPreferences("UserInfo", MODE_PRIVATE);
        String verifica = sharedPreferences.getString("numero", "");
        // The default "" is returned when the key is missing, so this branch runs when no
        // "numero" was stored, or an empty one.
        if (verifica.length()==0){
            Toast.makeText(Utilizador.this, "Não existem registos", Toast.LENGTH_LONG).show();
            // finish() only asks for the activity to close, so the lines below still run and fill
            // the views.
            finish();
        }
        tabela= findViewById(R.id.ut_tabela);
        numero= findViewById(R.id.ut_numero);
        nome= findViewById(R.id.ut_nome);
        correio= findViewById(R.id.ut_correio);

        // These reads use "empty" as the default rather than "", so a missing field shows the
        // literal word "empty".
        numero.setText(sharedPreferences.getString("numero", "empty"));
        nome.setText(sharedPreferences.getString("nome", "empty"));
        tabela.setText(sharedPreferences.getString("tabela", "empty"));
        correio.setText(sharedPreferences.getString("correio", "empty"));

        findViewById(R.id.btn_cartaoubhplan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartaoubhplan();
            }
        });

        findViewById(R.id.btn_dadospessoais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Utilizador.this, Dadospessoais.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_alterarcodigo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply() writes to disk in the background, but the in-memory value changes at
                // once, so the "alterar" flag is already readable from these preferences when the
                // next activity starts.
                editor.putString("alterar", "alterar");
                editor.apply();
                Intent intent = new Intent(Utilizador.this, AlterarCodigo.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_opcoes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sessionState = sharedPreferences.getString("loginStatus", "empty");
                // Only the exact value "loggedout" clears the data; any other value, including the
                // "empty" default for a missing key, just closes this screen.
                if(sessionState.equals("loggedout")){
                    SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    // commit() writes synchronously, so the preferences are already empty when
                    // LoginRegister starts and reads them.
                    settings.edit().clear().commit();
                    Intent intent = new Intent(Utilizador.this, LoginRegister.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // trimCache already catches its own exceptions, so this outer catch only covers
            // anything thrown outside that method.
            Utilizador.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception during deletion is swallowed without logging, so callers never learn whether
     * the cache was removed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: each child is removed before its parent, and the walk stops at the
     * first child that fails, returning false. A plain file skips the loop and goes straight to
     * delete(). For cache/a/b.txt, b.txt is removed first, then a, then cache itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }
    public void cartaoubhplan (){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.alerta_cartaoubhplan, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        TextView txt_numero = promptsView.findViewById(R.id.ut_numero);
        TextView txt_nome = promptsView.findViewById(R.id.ut_nome);
        // Reloads the same "UserInfo" file into the field, so the dialog shows the values stored
        // at the moment it opens.
        sharedPreferences =  getSharedPreferences("UserInfo", MODE_PRIVATE);
        txt_numero.setText(sharedPreferences.getString("numero", "empty"));
        txt_nome.setText(sharedPreferences.getString("nome", "empty"));
        // The only button is "Fechar", which cancels and dismisses the dialog.
        alertDialogBuilder.setNegativeButton("Fechar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
