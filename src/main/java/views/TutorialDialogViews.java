package views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cni.talkative.R;

/**
 * The views of the tutorial dialog (app_dialog_tutorial) that TutorialHelper fills, with one step
 * indicator per step of the section; each indicator's id is its step index.
 */
public class TutorialDialogViews {

    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView descriptionText;
    public final TextView stepCounterText;
    public final ImageView image;
    public final View introLayout;
    public final View stepsLayout;
    public final ViewGroup stepIndicators;
    public final ImageView previousArrow;
    public final ImageView nextArrow;
    public final View startButton;
    public final View finishButton;
    public final View skipButton;

    private final Context context;

    public TutorialDialogViews(Context context, View layout, int stepCount) {
        this.context = context;
        titleText = layout.findViewById(R.id.txt_tutorial_title);
        subtitleText = layout.findViewById(R.id.txt_tutorial_subtitle);
        descriptionText = layout.findViewById(R.id.txt_tutorial_description);
        stepCounterText = layout.findViewById(R.id.txt_tutorial_counter);
        image = layout.findViewById(R.id.img_tutorial);
        introLayout = layout.findViewById(R.id.layout_tutorial_intro);
        stepsLayout = layout.findViewById(R.id.layout_tutorial_steps);
        stepIndicators = layout.findViewById(R.id.layout_tutorial_indicators);
        previousArrow = layout.findViewById(R.id.img_tutorial_previous);
        nextArrow = layout.findViewById(R.id.img_tutorial_next);
        startButton = layout.findViewById(R.id.btn_tutorial_start);
        finishButton = layout.findViewById(R.id.btn_tutorial_finish);
        skipButton = layout.findViewById(R.id.btn_tutorial_skip);

        for (int i = 0; i < stepCount; i++) {
            TextView indicator = new TextView(context);
            indicator.setId(i);
            indicator.setText(String.valueOf(i + 1));
            indicator.setPadding(12, 0, 12, 0);
            stepIndicators.addView(indicator, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Marks the indicator of the given step as the current one and the others as not.
     */
    public void highlightStep(int step) {
        for (int i = 0; i < stepIndicators.getChildCount(); i++) {
            TextView indicator = (TextView) stepIndicators.getChildAt(i);
            indicator.setSelected(i == step);
            indicator.setTextColor(context.getResources().getColor(
                    i == step ? R.color.colorAccent : R.color.textLightGrey));
        }
    }
}
