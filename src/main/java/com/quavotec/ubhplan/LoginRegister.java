package com.quavotec.ubhplan;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class LoginRegister extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginregister);

        if (savedInstanceState == null) {
            mostrar(new LoginFragment());
        }
        findViewById(R.id.btn_entrar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mostrar(new LoginFragment());
            }
        });
        findViewById(R.id.btn_novoregisto).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mostrar(new RegisterFragment());
            }
        });
    }

    private void mostrar(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
