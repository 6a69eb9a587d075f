/*
 * A contact form that checks four text fields and a subject spinner, then passes the composed
 * message to an email app through the system chooser. onCreate binds the fields, fills the spinner
 * and wires the two buttons. onClick checks the inputs in a fixed order and stops at the first
 * failure; it builds and sends the message only when every check passes. When the chooser returns,
 * onActivityResult shows a confirmation that closes the screen.
 */
package com.quavotec.ubhplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Mensagem extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Bound once in onCreate; onClick reads them and puts an inline error on the first one that
     * fails its check.
     */
    EditText me_nome, me_email, me_telefone, me_mensagem;
    Spinner subject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mensagem);

        me_nome = findViewById(R.id.msg_nome);
        me_email = findViewById(R.id.msg_email);
        me_telefone = findViewById(R.id.msg_telefone);
        me_mensagem = findViewById(R.id.msg_mensagem);

        subject = findViewById(R.id.msg_assunto);
        // Position 0 is the placeholder entry, and onClick refuses to send while it is selected,
        // so the real subjects must come after it.
        String[] list = {"Outros", "Duvidas", "Reclamação", "Informações","Problemas"};
        // Both selection callbacks are empty, so the chosen subject is read only when Send is
        // pressed.
        subject.setOnItemSelectedListener(this);
        ArrayAdapter<String> sa =
                new ArrayAdapter<String>(this,
                        R.layout.sel_item_selected, list);
        // The closed spinner and its open drop-down list use different row layouts.
        sa.setDropDownViewResource(R.layout.sel_dropdown_item);
        subject.setAdapter(sa);

        findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonSend = this.findViewById(R.id.btn_enviar);
        buttonSend.setOnClickListener(this);

    }

    public void onItemSelected(AdapterView<?> parent,
                               View view, int pos, long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    public void onClick(View v) {

        // Only the first failing check is reported; with both name and email empty, only the name
        // field gets an error.
        if (me_nome.getText().toString().length() == 0) {
            me_nome.setError("Nome Obrigatório");
        } else if (me_email.getText().toString().length() == 0) {
            me_email.setError("E mail Obrigatório");
        } else if (me_telefone.getText().toString().length() < 9) {
            me_telefone.setError("Telefone Obrigatório");
        } else if (me_mensagem.getText().toString().length() == 0) {
            me_mensagem.setError("Mensagem Obrigatória");
        } else if (subject.getSelectedItemPosition()==0){
            Toast.makeText(this, "Selecione o assunto", Toast.LENGTH_SHORT).show();
        } else {

            // HTML line breaks separate the fields, and Html.fromHtml turns them into styled text,
            // so the mail shows one field per line.
            String body = "Nome: " + me_nome.getText().toString() +
                    "<br>Telefone: " + me_telefone.getText().toString() +
                    "<br>Email: " + me_email.getText().toString() +
                    "<br>Mensagem: " + me_mensagem.getText().toString();

            // Create the intent.
            Intent email = new Intent(Intent.ACTION_SEND);
            // Set the email address.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"geral@saude-app.example"});
            // ...set the subject line...
            email.putExtra(Intent.EXTRA_SUBJECT, "Mensagem da APP: " + subject.getSelectedItem().toString());
            // ...and the text.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            // Set the MIME type.
            email.setType("message/rfc822");

            // Send it off to the Activity Chooser.
            startActivityForResult(Intent.createChooser(email, "Serhildan"), 1);
        }
    }

    /**
     * Called when the chooser returns. The dialog does not depend on requestCode or resultCode,
     * and with cancel disabled only Ok closes it, which also finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("A sua mensagem foi enviada.\nObrigado.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
