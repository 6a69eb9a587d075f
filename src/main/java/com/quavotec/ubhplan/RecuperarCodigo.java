/*
 * Password recovery: checks the typed email address, posts it to the server and returns to
 * LoginRegister once the server replies with its success message. The Confirm click validates the
 * address and calls recuperar, which queues a Volley POST on the shared MySingleton queue. The
 * response listener parses the JSON reply and either leaves the screen or shows the server's
 * message. Cancel goes back to LoginRegister without a request.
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

public class RecuperarCodigo extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recuperarcodigo);

        findViewById(R.id.btn_confirmar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final String correioPattern = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
                EditText txt_correio = findViewById(R.id.rec_email);
                String tex_correio = txt_correio.getText().toString();
                if (!tex_correio.matches(correioPattern)) {
                    Toast.makeText(RecuperarCodigo.this, "Email incorreto...", Toast.LENGTH_LONG).show();
                } else {
                    recuperar(tex_correio);
                }
            }
        });

        findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(RecuperarCodigo.this, LoginRegister.class));
                finish();
            }
        });

    }

    private void recuperar(final String correio) {

        // The user can close this dialog with back or an outside touch, but nothing cancels the
        // request, so the listeners below still run.
        final ProgressDialog progressDialog =
                new ProgressDialog(this);
        progressDialog.setTitle("Alterar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://saude-app.example/appubhplan/bd_configuracao.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Success is an exact text match. If "mensagem" is missing, optString gives ""
                    // and the else branch runs, where getString throws a JSONException that the
                    // catch below handles.
                    if (jsonObject.optString("mensagem").equals("Enviamos para o seu email uma nova Password")) {

                        Toast.makeText(RecuperarCodigo.this, jsonObject.getString("mensagem"),
                                Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                        // This is the only reply that leaves the screen; any other message keeps
                        // the user here to retry.
                        startActivity(new Intent(RecuperarCodigo.this, LoginRegister.class));
                        finish();

                    } else {
                        Toast.makeText(RecuperarCodigo.this, jsonObject.getString("mensagem"),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON lands here. The exception text is shown and the
                    // progress dialog is dismissed.
                    e.printStackTrace();
                    Toast.makeText(RecuperarCodigo.this, e.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's error text and keep the user on the
                // screen.
                Toast.makeText(RecuperarCodigo.this, error.toString(),
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<String, String>();

                // These are sent as form fields. "tabela" and "formato" choose the record type and
                // operation at the endpoint, which the registration fragments also post to with
                // formato "novo".
                param.put("dados[correio]", correio);
                param.put("tabela", "cliente");
                param.put("formato", "recuperar");

                return param;
            }
        };
        // The request goes on the app-wide queue from MySingleton, and Volley delivers both
        // callbacks on the main thread.
        MySingleton.getInstance(RecuperarCodigo.this).addToRequestQueue(request);
    }
}
