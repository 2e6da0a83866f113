package com.mellevel.www.mellevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CGU extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);
        // PERMET D'AFFICHER LA FLECHE DE RETOUR AU MENU PRINCIPAL
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
