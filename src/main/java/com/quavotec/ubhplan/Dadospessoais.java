/*
 * Shows the user's personal data. onCreate reads the stored email from "UserInfo" and posts it to
 * the endpoint with formato "dadospessoais", then fills ten TextViews from the reply's "status"
 * object. The back button returns to Utilizador. The edit button stores the "alterar" flag, the
 * same key AlterarCodigo reads to decide whether a password needs server validation, and then
 * opens DadospessoaisAlterar; both buttons finish this activity.
 */
package com.quavotec.ubhplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dadospessoais extends AppCompatActivity {

    TextView numero, nome, correio, tabela;
    RequestQueue rQueue;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadospessoais);

        //nome unico do login sharable
        sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

        //recuperar dados da memoria interna
        String tex_correio = sharedPreferences.getString("correio", "empty");

        //Executar dados do utilizador
        dadospessoais(tex_correio);

        //voltar ao Inicio
        findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Dadospessoais.this, Utilizador.class));
                finish();
            }
        });
        //Alterar dados Utilizador
        findViewById(R.id.btn_alterar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("alterar", "alterar");
                // Written just before DadospessoaisAlterar starts, so the flag is already in the
                // shared preferences when that screen starts.
                editor.apply();
                startActivity(new Intent(Dadospessoais.this, DadospessoaisAlterar.class));
                finish();
            }
        });
    }

    /**
     * Fetches the record for the given email and writes each field into the layout. Every outcome
     * (success, server message, bad JSON, network error) dismisses the progress dialog.
     */
    private void dadospessoais(final String correio) {
        //ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(this);

        //Config ProgressDialog
        progressDialog.setTitle("a carregar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        //Link para dados do servidor
        String url = "https://servidor.example/appubhplan/bd_configuracao.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.optString("mensagem");
                            // Any other message, including "" from optString when the key is
                            // absent, is shown as a toast and no field is filled.
                            if (message.equals("Dados Pessoais")) {

                                JSONObject jsonStatus = jsonObject.getJSONObject("status");

                                TextView numero = findViewById(R.id.ut_numero);
                                TextView nome = findViewById(R.id.ut_nome);
                                TextView genero = findViewById(R.id.ut_genero);
                                TextView nascimento = findViewById(R.id.ut_nascimento);
                                TextView morada = findViewById(R.id.ut_morada);
                                TextView postal = findViewById(R.id.ut_postal);
                                TextView correio = findViewById(R.id.ut_correio);
                                TextView codigo = findViewById(R.id.ut_codigo);
                                TextView telefone = findViewById(R.id.ut_telefone);
                                TextView contribuinte = findViewById(R.id.ut_contribuinte);

                                // A missing key throws JSONException partway through, leaving the
                                // earlier fields filled and the rest unchanged, and the catch
                                // below closes the dialog.
                                numero.setText(jsonStatus.getString("numero"));
                                nome.setText(jsonStatus.getString("nome"));
                                genero.setText(jsonStatus.getString("genero"));
                                nascimento.setText(jsonStatus.getString("nascimento"));
                                morada.setText(jsonStatus.getString("morada"));
                                postal.setText(jsonStatus.getString("postal"));
                                correio.setText(jsonStatus.getString("correio"));
                                codigo.setText(jsonStatus.getString("codigo"));
                                telefone.setText(jsonStatus.getString("telefone"));
                                contribuinte.setText(jsonStatus.getString("contribuinte"));

                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                            } else {
                                // getString succeeds here because optString above returned a
                                // non-empty value; if "mensagem" were missing it would throw and
                                // end up in the catch.
                                Toast.makeText(Dadospessoais.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();

                                //Dismiss ProgressDialog
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Dadospessoais.this, e.toString(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Dadospessoais.this, error.toString(), Toast.LENGTH_SHORT).show();
                //Dismiss ProgressDialog
                progressDialog.dismiss();
            }
        }
        )

        {  //Passar dados para comparacão
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The stored email is the only lookup key sent; "tabela" and "formato" tell the
                // server which table and operation to use.
                param.put("dados[correio]", correio);
                param.put("tabela", "cliente");
                param.put("formato", "dadospessoais");
                return param;
            }
        };
        // 50000 ms is the initial socket timeout; retries and the backoff multiplier keep the
        // library's default values.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Caching is turned off, so each time the screen opens the data is fetched from the server
        // instead of reusing an earlier response.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

}
