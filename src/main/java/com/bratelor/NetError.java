package com.bratelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class NetError extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neterror);
        Button btn = this.findViewById(R.id.reloadBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        NetError.this,
                        CustomActivity.class);
                NetError.this.startActivityForResult(i,0);
                NetError.this.finish();
            }
        });
    }
}
