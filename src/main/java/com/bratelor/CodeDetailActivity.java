package com.bratelor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CodeDetailActivity  extends Activity {

	private  TextView resultTextView;
    private  TextView dateTextView;
    @Override
    public  void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codedetail);

        resultTextView = this.findViewById(R.id.tv_scan_result);
        Bundle extras = this.getIntent().getExtras();
        String name = extras.getString("result");
        resultTextView.setText(name);
        
        dateTextView = this.findViewById(R.id.tv_scan_date);
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        dateTextView.setText(sdf.format(new Date()));
       
    }
    
}
