/*
 * Lets a client edit their personal data through the remote bd_configuracao.php endpoint. If
 * onCreate finds the one-shot "alterar" flag in the UserInfo preferences, it clears the flag and
 * calls dadospessoais. That method fetches the record by the stored correio and splits the birth
 * date and postal code back into separate form fields. The confirm button checks the fields in a
 * fixed order and stops at the first failure with a toast. Only then does it pass the rebuilt
 * strings to alterar, which posts them with the stored numero and correio and closes the screen
 * when the server answers "Dados alterados".
 */
package com.quavotec.ubhplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DadospessoaisAlterar extends AppCompatActivity {
    TextView nome, correio, numero, tabela;
    RequestQueue rQueue;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dadospessoaisalterar);

        // UserInfo is the same preferences file that LoginFragment writes after a successful
        // login, so the correio read below is the e-mail of that session.
        sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String alterar = sharedPreferences.getString("alterar", "empty");

        // The flag is cleared before the fetch starts, so the fetch runs only for an onCreate that
        // finds "alterar" set; an onCreate after it has been cleared skips the fetch unless
        // something sets the flag again.
        if(alterar.equals("alterar")){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null removes the key, so the next read falls back to the "empty" default and
            // fails the equals check above.
            editor.putString("alterar", null);
            editor.apply();
            String email = sharedPreferences.getString("correio", "empty");
            dadospessoais(email);
        }
        findViewById(R.id.btn_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.matches must match the whole input, so each pattern is tested against the
                // full text. The name pattern needs at least two words separated by spaces, with
                // no leading or trailing space: "Ana Silva" passes, while "Ana" and " Ana Silva"
                // fail.
                String nomePattern = "^[^\\s]+( +[^\\s]+)+$";
                String telefonePattern = "^[0-9]{9,20}";
                String contribuintePattern = "^[0-9]{9,12}";
                String postpostalPattern = "^[0-9]{4}";
                String postextPattern = "^[0-9]{3}";
                // Year must be 1900 to 2099. Day must be 1 to 31 and month 1 to 12, each with an
                // optional leading zero, so "7" and "07" both pass. Month lengths and leap years
                // are checked further down.
                String anoPattern = "((19|20)\\d\\d)";
                String diaPattern = "(0?[1-9]|[12][0-9]|3[01])";
                String mesPattern = "(0?[1-9]|1[012])";

                EditText txt_nome = findViewById(R.id.alt_nome);
                String tex_nome = txt_nome.getText().toString();

                // Empty when neither radio button is checked; gender is not part of the check
                // chain below, so the empty value is sent as it is.
                String tex_genero;
                RadioButton txt_masculino = findViewById(R.id.gen_masculino);
                RadioButton txt_feminino = findViewById(R.id.gen_feminino);
                if(txt_masculino.isChecked() == true) {
                    tex_genero = "masculino";
                }else if(txt_feminino.isChecked() == true){
                    tex_genero = "feminino";
                }else{
                    tex_genero = "";
                }
                EditText txt_dia = findViewById(R.id.alt_dia);
                String tex_dia = txt_dia.getText().toString();
                EditText txt_mes = findViewById(R.id.alt_mes);
                String tex_mes = txt_mes.getText().toString();
                EditText txt_ano = findViewById(R.id.alt_ano);
                String tex_ano = txt_ano.getText().toString();
                // Joined as year-month-day exactly as typed, with no padding: 1990, 5 and 7 give
                // "1990-5-7". dadospessoais splits this same format back on '-'.
                String tex_nascimento = tex_ano + "-" + tex_mes + "-" + tex_dia;
                EditText txt_morada = findViewById(R.id.alt_morada);
                String tex_morada = txt_morada.getText().toString();

                EditText txt_postpostal = findViewById(R.id.alt_postpostal);
                String tex_postpostal = txt_postpostal.getText().toString();
                EditText txt_postext = findViewById(R.id.alt_postext);
                String tex_postext = txt_postext.getText().toString();

                EditText txt_postlocalidade = findViewById(R.id.alt_postlocalidade);
                String tex_postlocalidade = txt_postlocalidade.getText().toString();
                // Builds the shape "NNNN-NNN Localidade": 4000, 123 and Porto give "4000-123
                // Porto", which dadospessoais parses back into the three fields.
                String tex_postal = tex_postpostal + "-" + tex_postext + " " + tex_postlocalidade;
                EditText txt_telefone = findViewById(R.id.alt_telefone);
                String tex_telefone = txt_telefone.getText().toString();
                EditText txt_contribuinte = findViewById(R.id.alt_contribuinte);
                String tex_contribuinte = txt_contribuinte.getText().toString();
                // numero and correio come from the stored login session, not from the form. If a
                // key is missing, it reads as "empty" and is sent that way.
                sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                String tex_numero = sharedPreferences.getString("numero", "empty");

                String tex_correio = sharedPreferences.getString("correio", "empty");


                // Each check runs only if every earlier one passed, so the user sees one message
                // at a time, starting with the first bad field in this order.
                if (!tex_nome.matches(nomePattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Nome e Sobrenome incorreto" , Toast.LENGTH_SHORT).show();

                } else if (!tex_dia.matches(diaPattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Dia incorreto" , Toast.LENGTH_SHORT).show();

                }else if (!tex_mes.matches(mesPattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Mes incorreto" , Toast.LENGTH_SHORT).show();

                }else if (!tex_ano.matches(anoPattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Ano incorreto" , Toast.LENGTH_SHORT).show();

                }else if(tex_dia.equals("31") && (tex_mes.equals("4") || tex_mes.equals("6") || tex_mes.equals("9") || tex_mes.equals("11") || tex_mes.equals("04") || tex_mes.equals("06") || tex_mes.equals("09"))){
                    Toast.makeText(DadospessoaisAlterar.this, "Dia incorreto" , Toast.LENGTH_SHORT).show();
                }else if((tex_mes.equals("2") || tex_mes.equals("02"))&&(tex_dia.equals("30") || tex_dia.equals("31") || (tex_dia.equals("29") && !new GregorianCalendar().isLeapYear(Integer.parseInt(tex_ano))))){
                    Toast.makeText(DadospessoaisAlterar.this, "Dia incorreto" , Toast.LENGTH_SHORT).show();
                }else if (tex_morada.length() == 0){
                    Toast.makeText(DadospessoaisAlterar.this, "Morada obrigatoria" , Toast.LENGTH_SHORT).show();

                }else if (!tex_postpostal.matches(postpostalPattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Codigo Postal incorreto" , Toast.LENGTH_SHORT).show();

                } else if (!tex_postext.matches(postextPattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Codigo Postal incorreto" , Toast.LENGTH_SHORT).show();

                }else if (tex_postlocalidade.length() == 0){
                    Toast.makeText(DadospessoaisAlterar.this, "Localidade obrigatoria" , Toast.LENGTH_SHORT).show();

                }else if (!tex_telefone.matches(telefonePattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Telefone incorreto" , Toast.LENGTH_SHORT).show();

                }else if (!tex_contribuinte.matches(contribuintePattern)){
                    Toast.makeText(DadospessoaisAlterar.this, "Contribuinte incorreto" , Toast.LENGTH_SHORT).show();
                }else{
                    // Reached only when every check above has passed.
                    alterar(tex_nome, tex_genero, tex_nascimento, tex_morada, tex_postal, tex_telefone, tex_contribuinte, tex_numero, tex_correio);
                }
            }
        });
        findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens LoginRegister and finishes this activity, dropping any unsaved
                // edits.
                Intent i = new Intent(DadospessoaisAlterar.this, LoginRegister.class);
                startActivity(i);
                finish();
            }
        });
    }

    // DADOS PESSOAIS
    private  void dadospessoais(String email){
        // Fetches the client's record by e-mail and fills the form from it. The cancelable dialog
        // is dismissed on success, on a server message other than "Dados Pessoais", on a JSON
        // error and on a network error.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("a carregar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://clinica.example/appubhplan/bd_configuracao.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply's "mensagem" picks the branch. optString gives an empty string
                    // when the key is absent, and that case falls into the else branch.
                    JSONObject jsonObject = new JSONObject(response);
                    String mensagem = jsonObject.optString("mensagem");
                    if (mensagem.equals("Dados Pessoais")){
                        // getString throws JSONException for any key missing under status. That
                        // skips the remaining fields and ends in the catch block's toast.
                        JSONObject jo = jsonObject.getJSONObject("status");
                        EditText txt_nome = findViewById(R.id.alt_nome);
                        txt_nome.setText(jo.getString("nome"), TextView.BufferType.EDITABLE);

                        RadioButton txt_masculino = findViewById(R.id.gen_masculino);
                        RadioButton txt_feminino = findViewById(R.id.gen_feminino);
                        if(jo.getString("genero").equals("masculino")){
                            txt_masculino.setChecked(true);
                        }
                        if(jo.getString("genero").equals("feminino")){
                            txt_feminino.setChecked(true);
                        }
                        // An empty genero selects masculino, so a record with no stored gender
                        // still loads with an option chosen.
                        if(jo.getString("genero").length() == 0){
                            txt_masculino.setChecked(true);
                        }
                        String insertDate = jo.getString("nascimento");
                        // "1990-05-07" splits into 1990, 05 and 07. The length guards leave month
                        // or day blank when the stored date has fewer parts.
                        String[] nascimento = insertDate.split("-");
                        String nas_ano = nascimento[0];
                        EditText txt_ano = findViewById(R.id.alt_ano);
                        txt_ano.setText(nas_ano, TextView.BufferType.EDITABLE);
                        String nas_mes = nascimento.length > 1 ? nascimento[1] : "";
                        EditText txt_mes = findViewById(R.id.alt_mes);
                        txt_mes.setText(nas_mes, TextView.BufferType.EDITABLE);
                        String nas_dia = nascimento.length > 2 ? nascimento[2] : "";
                        EditText txt_dia = findViewById(R.id.alt_dia);
                        txt_dia.setText(nas_dia, TextView.BufferType.EDITABLE);
                        EditText txt_morada = findViewById(R.id.alt_morada);
                        txt_morada.setText(jo.getString("morada"), TextView.BufferType.EDITABLE);
                        String insertPostal = jo.getString("postal");
                        // The limit of 2 splits only on the first space, so a locality containing
                        // spaces stays whole: "4000-123 Vila Nova" gives "4000-123" and "Vila
                        // Nova". The first part then splits on '-' into 4000 and 123, and a
                        // missing extension leaves that field blank.
                        String[] localidade = insertPostal.split(" ", 2);
                        String[] postal = localidade[0].split("-");
                        String post_postal = postal[0];
                        EditText txt_postpostal = findViewById(R.id.alt_postpostal);
                        txt_postpostal.setText(post_postal, TextView.BufferType.EDITABLE);
                        String post_ext = postal.length > 1 ? postal[1] : "";
                        EditText txt_postext = findViewById(R.id.alt_postext);
                        txt_postext.setText(post_ext, TextView.BufferType.EDITABLE);
                        String post_localidade = localidade.length > 1 ? localidade[1] : "";
                        EditText txt_postlocalidade = findViewById(R.id.alt_postlocalidade);
                        txt_postlocalidade.setText(post_localidade, TextView.BufferType.EDITABLE);
                        EditText txt_telefone = findViewById(R.id.alt_telefone);
                        txt_telefone.setText(jo.getString("telefone"), TextView.BufferType.EDITABLE);
                        EditText txt_contribuinte = findViewById(R.id.alt_contribuinte);
                        txt_contribuinte.setText(jo.getString("contribuinte"), TextView.BufferType.EDITABLE);
                        progressDialog.dismiss();
                    }else{
                        Toast.makeText(DadospessoaisAlterar.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DadospessoaisAlterar.this, e.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DadospessoaisAlterar.this, error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The record is looked up by the session e-mail. The fixed formato value
                // "dadospessoais" is what separates this call from the "alterar" save and the
                // "acesso" login on the same endpoint.
                param.put("dados[correio]", email);
                param.put("tabela", "cliente");
                param.put("formato", "dadospessoais");
                return param;
            }
        };
        // The request goes onto the queue obtained from MySingleton, and the listeners above run
        // once it completes.
        MySingleton.getInstance(DadospessoaisAlterar.this).addToRequestQueue(request);
    }

    private void alterar(String nome, String genero, String nascimento, String morada, String postal, String telefone, String contribuinte, String numero, String correio){
        // Posts the checked values. The screen closes only when the server replies "Dados
        // alterados"; any other message is shown as a toast and the form stays open for
        // correction.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Alterar dados");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://clinica.example/appubhplan/bd_configuracao.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String mensagem = jsonObject.optString("mensagem");
                    if (mensagem.equals("Dados alterados")){
                        Toast.makeText(DadospessoaisAlterar.this, jsonObject.getString("mensagem"), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        finish();
                    }else{
                        Toast.makeText(DadospessoaisAlterar.this, jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DadospessoaisAlterar.this, e.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DadospessoaisAlterar.this, error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The new values go under dados[...], and the e-mail read from preferences is sent
                // separately as alterar[correio]. E-mail is not one of the fields the form lets
                // the user edit.
                param.put("dados[numero]", numero);
                param.put("dados[nome]", nome);
                param.put("dados[genero]", genero);
                param.put("dados[nascimento]", nascimento);
                param.put("dados[morada]", morada);
                param.put("dados[postal]", postal);
                param.put("dados[telefone]", telefone);
                param.put("dados[contribuinte]", contribuinte);
                param.put("alterar[correio]", correio);
                param.put("tabela", "cliente");
                param.put("formato", "alterar");
                return param;
            }
        };
        MySingleton.getInstance(DadospessoaisAlterar.this).addToRequestQueue(request);
    }
}
