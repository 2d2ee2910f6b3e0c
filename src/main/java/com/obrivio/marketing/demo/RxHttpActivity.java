/*
 * Demo screen whose get button sends a GET request with one added parameter through RxHttp and
 * receives the response body as a string. RxLife.toMain delivers the result on the main thread and
 * ends the subscription with this activity's lifecycle, and the post button is wired to doPost.
 */
package com.obrivio.marketing.demo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;

import rxhttp.RxHttp;

public class RxHttpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rxhttp);
        findViewById(R.id.btn_get).setOnClickListener(view -> doGet());
        findViewById(R.id.btn_post).setOnClickListener(view -> doPost());
    }

    private void doPost() {

    }

    private void doGet() {
        // Because this is a GET request, add places the code parameter on the query string rather
        // than in a body.
        RxHttp
                .get("https://www.baidu.com")
                .add("code", "value")
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {

                }, throwable -> {

                });
    }
}
