/*
 * Shows the last guide step with a centered thank-you tip and a hidden step text, and its next
 * button ends the guide. clickNext starts SetingsActivity, finishes each earlier guide screen
 * still held in a static reference, and finally finishes this one, so those screens leave the back
 * stack.
 */
package com.selrilia.air.GM;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.view.ViewScaler;
import com.selrilia.air.activitymain.SetingsActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

public class GuideFive extends BaseActivity {

    private void setupViews() {
        ImageView stepImageView = findViewById(R.id.stepImage);
        stepImageView.setImageResource(R.drawable.steps5);

        TextView stepTxt = findViewById(R.id.stepTxt);
        stepTxt.setText(getString(R.string.str_gm_five_finish));
        findViewById(R.id.stepTxt).setVisibility(View.INVISIBLE);

        TextView tipTextText = findViewById(R.id.tipText);
        tipTextText.setGravity(Gravity.CENTER);
        tipTextText.setText(getString(R.string.str_gm_thank));
        ViewScaler.scaleView(this,findViewById(R.id.id_next),1.0F);
    }
    public void clickNext(View btn) {
        Intent intent = new Intent(this, SetingsActivity.class);
        startActivity(intent);
        // Null references are skipped, so only steps whose static reference is set are finished,
        // in order from the first step to the fourth.
        if(null!=GuideOne.currentActivity){
            GuideOne.currentActivity.finish();
        }
        if(null!=GuideTwo.currentActivity){
            GuideTwo.currentActivity.finish();
        }
        if(null!=GuideThree.currentActivity){
            GuideThree.currentActivity.finish();
        }
        if (GuideFour.activeInstance != null) {
            GuideFour.activeInstance.finish();
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gm_five);

        //prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        setupViews();
        setTitleText(getString(R.string.str_gm_title));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }
}
