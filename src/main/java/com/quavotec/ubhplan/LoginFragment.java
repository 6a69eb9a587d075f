/*
 * Sign-in fragment for clients. onCreateView wires the three buttons to the fragment's own
 * onClick. If an earlier login saved loginStatus "loggedin" in UserInfo, it goes straight to
 * Utilizador instead. A login posts the e-mail and code to bd_configuracao.php. On "Iniciou a
 * Sessão" it stores the returned tabela, numero, nome and correio in UserInfo, which screens such
 * as DadospessoaisAlterar later read, and then opens Utilizador.
 */
package com.quavotec.ubhplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener{
    Button botaovoltar,botaologin,botaonovocodigo;
    EditText me_email, me_password;
    CheckBox checkedStatus;
    RequestQueue rQueue;
    SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        botaovoltar = rootView.findViewById(R.id.btn_voltar);
        botaologin = rootView.findViewById(R.id.btn_login);
        botaonovocodigo = rootView.findViewById(R.id.btn_novocodigo);
        me_email = rootView.findViewById(R.id.et_email);
        me_password = rootView.findViewById(R.id.et_password);
        checkedStatus = rootView.findViewById(R.id.et_loged);
        botaovoltar.setOnClickListener(LoginFragment.this);
        botaologin.setOnClickListener(LoginFragment.this);
        botaonovocodigo.setOnClickListener(LoginFragment.this);

        // Only the exact value "loggedin" redirects. "loggedout", or a missing key read as
        // "empty", leaves the form on screen.
        sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String loginStatus = sharedPreferences.getString("loginStatus", "empty");

        if (loginStatus.equals("loggedin")) {
            startActivity(new Intent(getActivity(), Utilizador.class));
            getActivity().finish();
        }
        return rootView;
    }
    @Override
    public void onClick(View v){
        // Dispatches on the clicked view's id. btn_voltar just finishes the host activity, and
        // btn_novocodigo opens RecuperarCodigo before finishing it.
        switch (v.getId()){
            case R.id.btn_voltar:
                getActivity().finish();
                break;

            case R.id.btn_novocodigo:
                startActivity(new Intent(getActivity(), RecuperarCodigo.class));
                getActivity().finish();
                break;

            case R.id.btn_login:
                String tex_email = me_email.getText().toString();
                String tex_password= me_password.getText().toString();

                // An empty field is flagged on the field itself with setError, e-mail first. The
                // request starts only when both fields are non-empty.
                if (tex_email.length()==0){
                    me_email.setError("Email Obrigatório");
                } else if (tex_password.length() == 0){
                    me_password.setError("Password Obrigatório");
                } else
                    if (!TextUtils.isEmpty(tex_email) && !TextUtils.isEmpty(tex_password)){
                        login(tex_email, tex_password);
                    }else{
                        Toast.makeText(getActivity(), "Campos Obrigatórios" , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows a cancelable progress dialog and posts the credentials. The dialog is dismissed in the
     * success, server-message, JSON-error and network-error branches.
     */
    private void login(String tex_email, String tex_password){
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Aceder conta");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://clinica.example/appubhplan/bd_configuracao.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment has been detached, when getActivity
                // returns null. Returning early avoids using a missing activity for preferences,
                // toasts or navigation.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String mensagem = jsonObject.optString("mensagem");
                    // Only this exact message counts as success. Any other text is shown as a
                    // toast, including the empty string that results when mensagem is absent.
                    if (mensagem.equals("Iniciou a Sessão")){
                        JSONObject jo = jsonObject.getJSONObject("status");
                        sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("tabela", jo.getString("tabela"));
                        editor.putString("numero", jo.getString("numero"));
                        editor.putString("nome", jo.getString("nome"));
                        editor.putString("correio", jo.getString("correio"));
                        // "loggedin" is stored only when the checkbox is ticked, and that makes
                        // the next onCreateView skip the form. Otherwise "loggedout" is stored:
                        // the session values are still saved, but the form is shown again next
                        // time.
                        if (!checkedStatus.isChecked()) {
                            editor.putString("loginStatus", "loggedout");
                        } else {
                            editor.putString("loginStatus", "loggedin");
                        }
                        // apply writes to disk asynchronously, but the in-memory values are
                        // visible at once, so Utilizador can read them as soon as it starts.
                        editor.apply();
                        startActivity(new Intent(getActivity(), Utilizador.class));
                        progressDialog.dismiss();
                        // Finishing the host activity after starting Utilizador keeps the login
                        // screen out of the back stack.
                        getActivity().finish();
                    }else{
                        Toast.makeText(getActivity(), jsonObject.getString("mensagem"), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                // The password field is sent as dados[codigo] alongside the e-mail, and formato
                // "acesso" separates this call from the other requests to the shared endpoint.
                param.put("dados[correio]", tex_email);
                param.put("dados[codigo]", tex_password);
                param.put("tabela", "cliente");
                param.put("formato", "acesso");
                return param;

            }
        };

        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
