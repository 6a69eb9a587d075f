/*
 * A registration form fragment checks the name, phone, email and a required consent box, then
 * posts a new client record to the server. If the server replies with its success message, a
 * dialog says a generated password was emailed. The views are final locals captured by the
 * Register listener, not fields. register builds the Volley POST, and its response listener picks
 * between envio_codigo_email and just showing the server's message. Cancel and the dialog's button
 * both finish the host activity.
 */
package com.quavotec.ubhplan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class RegisterFragment extends Fragment {

    RequestQueue rQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // Declared final so the anonymous click listener below can read them.
        final EditText re_nome;
        final EditText re_telefone;
        final EditText re_email;
        final CheckBox autorizo0;
        final CheckBox autorizo1;
        final CheckBox autorizo2;

        re_nome = rootView.findViewById(R.id.et_nome);
        re_telefone = rootView.findViewById(R.id.et_telefone);
        re_email = rootView.findViewById(R.id.et_email);
        autorizo0 = rootView.findViewById(R.id.autorizo00);
        autorizo1 = rootView.findViewById(R.id.autorizo01);
        autorizo2 = rootView.findViewById(R.id.autorizo02);

        rootView.findViewById(R.id.btn_cancelar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        rootView.findViewById(R.id.btn_registar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String emailPattern = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
                // Needs at least two words of non-space characters joined by spaces: "Ana Silva"
                // and "Ana  Silva" pass, while "Ana", "Ana Silva " and a tab between the words
                // fail.
                final String nomePattern = "^[^\\s]+( +[^\\s]+)+$";
                // 9 to 20 digits and nothing else: "912345678" passes, while "+351912345678" fails
                // on the plus sign.
                final String telefonePattern = "^[0-9]{9,20}";

                final String tex_nome = re_nome.getText().toString();
                final String tex_telefone = re_telefone.getText().toString();
                final String tex_email = re_email.getText().toString();
                // A ticked box sends its own label text and an unticked one sends "", so the
                // server gets text, not a boolean.
                String tex_autorizo0 = "";
                String tex_autorizo1 = "";
                String tex_autorizo2 = "";
                // This fixed value goes out as dados[validarcodigo] with every registration.
                final String tex_confcod = "invalido";


                if (autorizo0.isChecked()) {
                    tex_autorizo0 = autorizo0.getText().toString();
                }
                if (autorizo1.isChecked()) {
                    tex_autorizo1 = autorizo1.getText().toString();
                }
                if (autorizo2.isChecked()) {
                    tex_autorizo2 = autorizo2.getText().toString();
                }

                // Only the first failing check is shown as a toast; later fields are not examined.
                if (!tex_nome.matches(nomePattern)) {
                    Toast.makeText(getActivity(),
                            "Nome e Sobrenome obrigatorios",
                            Toast.LENGTH_SHORT).show();
                } else if (!tex_telefone.matches(telefonePattern)) {
                    Toast.makeText(getActivity(),
                            "Telefone obrigatório",
                            Toast.LENGTH_SHORT).show();
                } else if (!tex_email.matches(emailPattern)) {
                    Toast.makeText(getActivity(),
                            "Email inválido",
                            Toast.LENGTH_SHORT).show();
                } else if (tex_autorizo2.length() == 0) {
                    Toast.makeText(getActivity(),
                            "Tem de aceitar os termos e condições \n das politicas de privacidade.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    register(tex_nome, tex_email, tex_telefone, tex_autorizo0,
                            tex_autorizo1, tex_autorizo2, tex_confcod);
                }
            }
        });

        return rootView;
    }

    private void register(final String nome, final String email, final String telefone,
                          final String autorizo0, final String autorizo1,
                          final String autorizo2, final String confcod) {

        // Not cancelable, so the user cannot dismiss it while the request is pending; every
        // listener path below dismisses it.
        final ProgressDialog progressDialog =
                new ProgressDialog(getActivity());
        progressDialog.setTitle("Novo Registo...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String url = "https://saude-app.example/appubhplan/bd_configuracao.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Success is an exact match on the server's text; any other message is shown
                    // so the user can correct the form and resubmit.
                    if (jsonObject.optString("mensagem").equals("Registou-se com sucesso!")) {

                        Toast.makeText(getActivity(), jsonObject.getString("mensagem"),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                        // The progress dialog is dismissed before the confirmation dialog opens.
                        envio_codigo_email();

                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("mensagem"),
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or one without "mensagem", ends here, because
                    // getString throws when the key is missing.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the form stays filled in so the user can retry.
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<String, String>();

                // The "dados[...]" keys carry the record fields, and "tabela" and "formato" pick
                // the table and the create operation at the shared endpoint.
                param.put("dados[nome]", nome);
                param.put("dados[correio]", email);
                param.put("dados[telefone]", telefone);
                param.put("dados[autorizo0]", autorizo0);
                param.put("dados[autorizo1]", autorizo1);
                param.put("dados[autorizo2]", autorizo2);
                param.put("dados[validarcodigo]", confcod);
                param.put("tabela", "cliente");
                param.put("formato", "novo");

                return param;
            }
        };
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * The dialog cannot be cancelled, so its single neutral button is the only way out, and that
     * button finishes the host activity.
     */
    public void envio_codigo_email() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Enviamos para o seu email de Registo uma Password gerada automaticamente.\n" +
                "Para aceder à sua conta do Plano de Saúde da UBHPlan " +
                "use a password e o seu email de registo para entrar na sua nova conta.\n" +
                "Estamos Muito Gratos pela sua preferência.")
                .setCancelable(false)
                .setNeutralButton("prima para continuar...", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
