/*
 * Lets the user set a new password, taking the user's number and email from the "UserInfo"
 * preferences and posting to the bd_configuracao.php endpoint through the MySingleton request
 * queue. The confirm handler checks the typed password against a strength pattern; a failing
 * password, or an "alterar" value already stored in preferences, goes to verificar, which asks the
 * server to validate it and keeps or clears that flag depending on the reply. Only when no flag is
 * stored and both fields match does alterar post the change. Dadospessoais also writes the
 * "alterar" key, so the flag can already be set when this screen opens.
 */
package com.quavotec.ubhplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterarCodigo extends AppCompatActivity {
    /**
     * Assigned inside the confirm handler and later read by verificar's response callback;
     * verificar is only called from that handler, so the field is already set when the callback
     * runs.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alterarcodigo);

        findViewById(R.id.btn_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //validação da nova password
                String codigoPattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$";

                //nome unico do login sharable
                sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

                // recuperar os dados do utilizador
                String tex_numero = sharedPreferences.getString("numero", "empty");
                // "empty" is the fallback when a key is missing, and that literal would then be
                // sent unchanged as the number or email in alterar.
                String tex_correio = sharedPreferences.getString("correio", "empty");

                // validar a nova password
                EditText txt_codigo = findViewById(R.id.et_password);
                // Read after the preferences lookup; the confirmation field is read later, only
                // after the flag has been updated.
                String tex_codigo = txt_codigo.getText().toString();

                // The pattern uses lookaheads to require a digit, a lowercase letter, an uppercase
                // letter, one of @#$%^&+=, no whitespace and at least 8 characters. For example,
                // "abc12345" fails (no uppercase, no symbol), but "Abc@1234" passes.
                if (!tex_codigo.matches(codigoPattern)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("alterar", "alterar");
                    // apply() updates the in-memory preferences at once, so the read just below
                    // already sees "alterar" even before the disk write finishes.
                    editor.apply();
                }
                // The flag may come from this tap, an earlier tap, or Dadospessoais; a passing
                // password does not clear it, so a stored flag still routes the input to
                // verificar.
                String tex_alterar = sharedPreferences.getString("alterar", "empty");

                EditText txt_confirmar = findViewById(R.id.et_repassword);
                String tex_confirmar = txt_confirmar.getText().toString();

                //condições para alterar password
                if (tex_codigo.length() <= 7) {
                    // Any input under 8 characters also fails the pattern's .{8,}, so by this
                    // point the flag has already been stored even though only the toast is shown.
                    Toast.makeText(AlterarCodigo.this, "Código com minimo de 8 carateres", Toast.LENGTH_LONG).show();
                } else {
                    // In this branch the confirmation field is not compared; the password goes
                    // straight to the server check.
                    if ("alterar".equals(tex_alterar)) {

                        // enviar para a conta do cliente para verificação da nova password
                        verificar(tex_codigo);
                    } else {
                        // Reached only when no flag is stored, which means the password matched
                        // the pattern and is not waiting for server validation.
                        if (!tex_confirmar.equals(tex_codigo)) {
                            Toast.makeText(AlterarCodigo.this, "Confirmação incorreta", Toast.LENGTH_SHORT).show();
                        } else {
                            alterar(tex_numero, tex_correio, tex_codigo);
                        }
                    }
                }
            }
        });
        findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() removes this screen from the back stack, so pressing back from
                // LoginRegister does not return here.
                startActivity(new Intent(AlterarCodigo.this, LoginRegister.class));
                finish();

            }
        });
    }

    /**
     * Posts the candidate password for server validation, then sets or clears the shared "alterar"
     * flag from the reply. It shows no result of its own beyond toasts, so the user has to press
     * confirm again to reach alterar.
     */
    private void verificar(final String codigo) {

        //ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);

        //Config ProgressDialog
        progressDialog.setTitle("a carregar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://servidor.example/appubhplan/bd_configuracao.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns "" when "mensagem" is absent, so the comparison
                            // below cannot throw; only the exact text "Password aceite." counts as
                            // acceptance.
                            String message = jsonObject.optString("mensagem");

                            if (message.equals("Password aceite.")) {
                                Toast.makeText(AlterarCodigo.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();

                                //Guardar dados na memoria interna
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                //colocar alterar a null
                                editor.putString("alterar",null);
                                // Writing null removes the key, so the next read falls back to
                                // "empty" and the next tap with a pattern-valid password can reach
                                // the confirmation check.
                                editor.apply();

                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                            } else {
                                Toast.makeText(AlterarCodigo.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();
                                //Guardar dados na memoria interna
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                //colocar alterar a alterar
                                editor.putString("alterar","alterar");
                                // Keeping the flag means the next tap sends the password to the
                                // server again instead of changing it.
                                editor.apply();

                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the body is not a JSON object; the dialog is closed and
                            // the flag is left as it was.
                            Toast.makeText(AlterarCodigo.this, e.toString(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also leave the flag unchanged.
                Toast.makeText(AlterarCodigo.this, error.toString(), Toast.LENGTH_SHORT).show();
                //Dismiss ProgressDialog
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The password travels in the "tabela" field, and "formato" selects the server's
                // validation operation.
                param.put("tabela", codigo);
                param.put("formato", "validarcodigo");
                return param;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts the new password with the stored number and email. On success the screen closes; any
     * other server message is shown and the screen stays open.
     */
    private void alterar(final String numero, final String correio, final String codigo) {
        //ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);

        //Config ProgressDialog
        progressDialog.setTitle("Alterar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://servidor.example/appubhplan/bd_configuracao.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.optString("mensagem");

                            // Only the exact reply "Dados alterados" counts as success; any other
                            // message is only displayed.
                            if (message.equals("Dados alterados")) {
                                Toast.makeText(AlterarCodigo.this, jsonObject.getString("mensagem"), Toast.LENGTH_LONG).show();
                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                                // finish() without starting another activity returns to whatever
                                // screen opened this one.
                                finish();
                            } else {
                                Toast.makeText(AlterarCodigo.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();

                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AlterarCodigo.this, e.toString(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AlterarCodigo.this, error.toString(), Toast.LENGTH_SHORT).show();
                //Dismiss ProgressDialog
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The bracketed keys arrive at the server as nested arrays: "dados" holds the
                // number and new password, "alterar" holds the email.
                param.put("dados[numero]", numero);
                param.put("dados[codigo]", codigo);
                param.put("alterar[correio]", correio);
                param.put("tabela", "cliente");
                param.put("formato", "alterar");
                return param;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}
