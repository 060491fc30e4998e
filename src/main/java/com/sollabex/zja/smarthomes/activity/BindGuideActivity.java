/*
 * Shows a binding guide screen: the back button closes it, and the next button opens
 * CaptureActivity in its place.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.zxing.activity.CaptureActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @des 绑定引导页面
 */
public class BindGuideActivity extends AppCompatActivity
{
    
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_next)
    private Button btnNext;
    
    /**
     * Sets the title and sends both buttons to clickListener, which tells them apart by view ID.
     */
    private void initView()
    {
        tvTitle.setText(getString(R.string.bind_guide));
        tvBack.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_next:
                    // The guide finishes right after starting CaptureActivity, so leaving the
                    // capture screen does not come back here.
                    Intent intent = new Intent(BindGuideActivity.this, CaptureActivity.class);
                    startActivity(intent);
                    finish();
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views are injected after setContentView and before initView, which sets listeners on
        // them.
        x.view().inject(this);
        initView();
    }
}
