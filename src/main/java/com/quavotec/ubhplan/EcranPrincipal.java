package com.quavotec.ubhplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class EcranPrincipal extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecran_principal);

        findViewById(R.id.btn_areacliente).setOnClickListener(this);
        findViewById(R.id.btn_mensagem).setOnClickListener(this);
        findViewById(R.id.btn_parceiros).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_areacliente:
                startActivity(new Intent(this, LoginRegister.class));
                break;
            case R.id.btn_mensagem:
                startActivity(new Intent(this, Mensagem.class));
                break;
            case R.id.btn_parceiros:
                startActivity(new Intent(this, Parceiros.class));
                break;
        }
    }
}
