package com.bw.controllergateway;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.adb.Step;
import app.adb.TutorialButtonListener;
import kotlin.collections.CollectionsKt;

/** The tutorial: one step at a time, with Back, Next (Done on the last step) and Close. */
public class TutorialActivity extends AppCompatActivity {
    public static final int START_STEP = 0;
    public final List<Step> steps = CollectionsKt.listOf(new Step[]{
            new Step(R.drawable.ic_gamepad, R.string.tutorial_pair_title, R.string.tutorial_pair_body),
            new Step(R.drawable.ic_pc, R.string.tutorial_receiver_title, R.string.tutorial_receiver_body),
            new Step(R.drawable.ic_tv, R.string.tutorial_firestick_title, R.string.tutorial_firestick_body),
            new Step(R.drawable.ic_play, R.string.tutorial_start_title, R.string.tutorial_start_body)});
    public int step = START_STEP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        findViewById(R.id.close).setOnClickListener(new TutorialButtonListener(this, 0));
        findViewById(R.id.back).setOnClickListener(new TutorialButtonListener(this, 1));
        findViewById(R.id.next).setOnClickListener(new TutorialButtonListener(this, 2));
        showStep(START_STEP);
    }

    public void showStep(int index) {
        step = index;
        Step shown = steps.get(index);
        ((ImageView) findViewById(R.id.icon)).setImageResource(shown.icon);
        ((TextView) findViewById(R.id.title)).setText(shown.title);
        ((TextView) findViewById(R.id.body)).setText(shown.body);
        findViewById(R.id.back).setEnabled(index > 0);
        ((Button) findViewById(R.id.next)).setText(index == steps.size() - 1 ? "Done" : "Next");
    }
}
