package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.cni.talkative.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import views.TutorialDialogViews;

/**
 * Drives the multi-step tutorial dialog. All state is static, so only one tutorial runs at a time,
 * and each new show overwrites the current section, step and dialog views. Progress is kept in the
 * "LoginPersistence" preferences: "viewed_tutorial_<section>", "cancel_tutorial" and
 * "tutorial_shown_at".
 */
public class TutorialHelper {
    private static int currentSection;
    private static boolean autoAdvance;
    private static String userName;
    private static int currentStep;
    private static TutorialDialogViews dialogViews;
    private static SharedPreferences preferences;
    private static int versionCode;
    private static int shownAtVersion;

    /**
     * Keys are section numbers 0 to 7. The map is filled only once a login with an account exists.
     * Its size is also the section count that auto-advance checks against.
     */
    private static final HashMap<Integer, List<TutorialStep>> stepsBySection = new HashMap<>();

    private static boolean isCancelled() {
        return preferences.getBoolean("cancel_tutorial", false);
    }

    /**
     * Skip sets one global flag rather than a per-section one. It suppresses every section until
     * the app's version code rises above the last recorded "tutorial_shown_at".
     */
    private static View.OnClickListener createCancelListener(Context context, AlertDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialHelper.currentStep = 0;

                SharedPreferences.Editor editor = TutorialHelper.preferences.edit();
                editor.putBoolean("cancel_tutorial", true);
                editor.commit();

                dialog.dismiss();
            }
        };
    }

    /**
     * Finishing marks only the current section as viewed and records the running version.
     * Auto-advance chains exactly one section: the next call passes autoAdvance false. For
     * example, finishing section 2 with autoAdvance true opens section 3 and stops there.
     */
    public static View.OnClickListener createNextListener(Context context, AlertDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialHelper.currentStep = 0;

                SharedPreferences.Editor editor = TutorialHelper.preferences.edit();
                editor.putBoolean("viewed_tutorial_" + TutorialHelper.currentSection, true);
                editor.putInt("tutorial_shown_at", TutorialHelper.versionCode);
                editor.commit();

                dialog.dismiss();

                // The bound keeps the chain inside the built sections. With 8 sections, finishing
                // section 7 opens nothing.
                if (TutorialHelper.autoAdvance && TutorialHelper.currentSection + 1 < TutorialHelper.stepsBySection.size()) {
                    TutorialHelper.showSection(context, TutorialHelper.currentSection + 1, false);
                }
            }
        };
    }

    public static View.OnClickListener createAdvanceListener(Context context, AlertDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialHelper.advanceStep(context, dialog);
            }
        };
    }

    public static View.OnClickListener createBackListener(Context context, AlertDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialHelper.goBackStep(context, dialog);
            }
        };
    }

    /**
     * A left swipe moves forward and a right swipe moves back, matching the arrow buttons.
     */
    private static SwipeTouchListener createSwipeListener(Context context, AlertDialog dialog) {
        return new SwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                advanceStep(context, dialog);
            }

            @Override
            public void onSwipeRight() {
                goBackStep(context, dialog);
            }
        };
    }

    /**
     * Case order does not matter; each section number maps to its own list. An unknown section
     * returns an empty list. Only the first welcome step is an opening step, whose title is
     * formatted with the user name.
     */
    public static List<TutorialStep> buildSteps(Context context, int section) {
        List<TutorialStep> steps = new ArrayList<>();

        switch (section) {
            case 0:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step1_title),
                        context.getString(R.string.tutorial_welcome_step1_subtitle),
                        context.getString(R.string.tutorial_welcome_step1_description),
                        true,
                        R.drawable.tutorial_opening
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step2_title),
                        context.getString(R.string.tutorial_welcome_step2_subtitle),
                        context.getString(R.string.tutorial_welcome_step2_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step3_title),
                        context.getString(R.string.tutorial_welcome_step3_subtitle),
                        context.getString(R.string.tutorial_welcome_step3_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step4_title),
                        context.getString(R.string.tutorial_welcome_step4_subtitle),
                        context.getString(R.string.tutorial_welcome_step4_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step5_title),
                        context.getString(R.string.tutorial_welcome_step5_subtitle),
                        context.getString(R.string.tutorial_welcome_step5_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step6_title),
                        context.getString(R.string.tutorial_welcome_step6_subtitle),
                        context.getString(R.string.tutorial_welcome_step6_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step7_title),
                        context.getString(R.string.tutorial_welcome_step7_subtitle),
                        context.getString(R.string.tutorial_welcome_step7_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_welcome_step8_title),
                        context.getString(R.string.tutorial_welcome_step8_subtitle),
                        context.getString(R.string.tutorial_welcome_step8_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 5:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_settings_step1_title),
                        context.getString(R.string.tutorial_settings_step1_subtitle),
                        context.getString(R.string.tutorial_settings_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 4:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_profile_step1_title),
                        context.getString(R.string.tutorial_profile_step1_subtitle),
                        context.getString(R.string.tutorial_profile_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 3:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_rumors_step1_title),
                        context.getString(R.string.tutorial_rumors_step1_subtitle),
                        context.getString(R.string.tutorial_rumors_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_rumors_step2_title),
                        context.getString(R.string.tutorial_rumors_step2_subtitle),
                        context.getString(R.string.tutorial_rumors_step2_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 2:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_publish_step1_title),
                        context.getString(R.string.tutorial_publish_step1_subtitle),
                        context.getString(R.string.tutorial_publish_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_publish_step2_title),
                        context.getString(R.string.tutorial_publish_step2_subtitle),
                        context.getString(R.string.tutorial_publish_step2_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 1:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_tasks_step1_title),
                        context.getString(R.string.tutorial_tasks_step1_subtitle),
                        context.getString(R.string.tutorial_tasks_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_tasks_step2_title),
                        context.getString(R.string.tutorial_tasks_step2_subtitle),
                        context.getString(R.string.tutorial_tasks_step2_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_tasks_step3_title),
                        context.getString(R.string.tutorial_tasks_step3_subtitle),
                        context.getString(R.string.tutorial_tasks_step3_description),
                        false,
                        R.drawable.tutorial_step
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_tasks_step4_title),
                        context.getString(R.string.tutorial_tasks_step4_subtitle),
                        context.getString(R.string.tutorial_tasks_step4_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 6:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_organizations_step1_title),
                        context.getString(R.string.tutorial_organizations_step1_subtitle),
                        context.getString(R.string.tutorial_organizations_step1_description),
                        false,
                        R.drawable.tutorial_step
                ));
                break;
            case 7:
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_thunderclap_step1_title),
                        context.getString(R.string.tutorial_thunderclap_step1_subtitle),
                        context.getString(R.string.tutorial_thunderclap_step1_description),
                        false,
                        R.drawable.tutorial_thunderclap_step1
                ));
                steps.add(new TutorialStep(
                        context.getString(R.string.tutorial_thunderclap_step2_title),
                        context.getString(R.string.tutorial_thunderclap_step2_subtitle),
                        context.getString(R.string.tutorial_thunderclap_step2_description),
                        false,
                        R.drawable.tutorial_thunderclap_step2
                ));
                break;
        }

        return steps;
    }

    /**
     * Sets preferences before anything reads them. The isCancelled and hasNewVersion checks depend
     * on this assignment.
     */
    private static void initialize(Context context) {
        preferences = context.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        // Stays -1 if the package lookup fails. Then no stored version can compare as older, and
        // hasNewVersion stays false.
        int ver = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        versionCode = ver;

        // With no stored value, this defaults to the running version. A first install is therefore
        // not treated as a version upgrade.
        int lastShownAt = preferences.getInt("tutorial_shown_at", ver);
        shownAtVersion = lastShownAt;

        Login login = MobifyApplication.getInstance().getLogin(false);
        // Without an account the map stays empty, so initialize runs again on the next showSection
        // call.
        if (login != null && login.getAccount() != null) {
            userName = login.getAccount().getProfile().getName();

            stepsBySection.put(0, buildSteps(context, 0));
            stepsBySection.put(1, buildSteps(context, 1));
            stepsBySection.put(2, buildSteps(context, 2));
            stepsBySection.put(3, buildSteps(context, 3));
            stepsBySection.put(4, buildSteps(context, 4));
            stepsBySection.put(5, buildSteps(context, 5));
            stepsBySection.put(6, buildSteps(context, 6));
            stepsBySection.put(7, buildSteps(context, 7));
        }
    }

    /**
     * Moving past the last step completes the section the same way the finish button does.
     */
    private static void advanceStep(Context context, final AlertDialog dialog) {
        currentStep++;

        if (currentStep < stepsBySection.get(currentSection).size()) {
            showStep(context);
            updateNavigationButtons(context);
        } else {
            currentStep = 0;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("viewed_tutorial_" + currentSection, true);
            editor.putInt("tutorial_shown_at", versionCode);
            editor.commit();

            dialog.dismiss();
        }
    }

    private static void showStep(Context context) {
        List<TutorialStep> steps = stepsBySection.get(currentSection);
        TutorialStep step = steps.get(currentStep);

        // The opening step shows the intro layout. Other steps show the step indicator row
        // instead.
        if (step.isOpening()) {
            dialogViews.titleText.setText(String.format(step.getTitle(), userName));
            dialogViews.introLayout.setVisibility(View.VISIBLE);
            dialogViews.stepsLayout.setVisibility(View.GONE);
        } else {
            dialogViews.titleText.setText(step.getTitle());
            dialogViews.introLayout.setVisibility(View.GONE);
            dialogViews.stepsLayout.setVisibility(View.VISIBLE);

            // Step indicator views use the step index as their id
            TextView prevStep = (TextView) dialogViews.stepIndicators.findViewById(currentStep);
            prevStep.setTextColor(context.getResources().getColor(R.color.colorAccent));

            dialogViews.highlightStep(currentStep);
        }

        dialogViews.subtitleText.setText(step.getSubtitle());
        dialogViews.image.setImageResource(step.getImageResource());

        String infoText = step.getDescription();
        dialogViews.descriptionText.setText(infoText);

        // The format gets 1-based position and total. For example, index 2 of an 8-step section
        // passes "3" and "8".
        String labelskipTutorial = context.getString(R.string.tutorial_steps);
        labelskipTutorial = String.format(labelskipTutorial, String.valueOf(currentStep + 1), String.valueOf(steps.size()));
        dialogViews.stepCounterText.setText(labelskipTutorial);

        updateNavigationButtons(context);
    }

    /**
     * Clamps at 0, so going back from the first step redraws it unchanged.
     */
    private static void goBackStep(Context context, final AlertDialog dialog) {
        currentStep--;
        currentStep = (currentStep < 0) ? 0 : currentStep;

        updateNavigationButtons(context);
        showStep(context);
    }

    private static boolean hasNewVersion() {
        return versionCode > shownAtVersion;
    }

    public static void showSection(Context context, int section, boolean autoAdvance) {
        showSectionWithOptions(context, section, autoAdvance, false);
    }

    /**
     * The step and section are reset before the early-return checks, so even a call that shows
     * nothing changes the current section. With force false, the dialog opens only if the section
     * is neither viewed nor skipped, or if the app version is newer than the last recorded show.
     */
    public static void showSectionWithOptions(Context context, int section, boolean autoAdvance, boolean force) {
        currentStep = 0;
        currentSection = section;
        TutorialHelper.autoAdvance = autoAdvance;

        // Checks for an empty map only, so the build runs once per process after a successful
        // login.
        if (stepsBySection.size() == 0) {
            initialize(context);
        }
        // Without an account no section is built, so there is nothing to show.
        if (!stepsBySection.containsKey(currentSection)) return;

        if (!force) {
            boolean isViewed = isCurrentSectionViewed();

            boolean cancelled = isCancelled();

            boolean hasNewVersion = hasNewVersion();

            if (isViewed || cancelled) {
                if (!hasNewVersion) {
                    return;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tutorial_layout = inflater.inflate(R.layout.app_dialog_tutorial, null);
        // The views are rebuilt for every dialog and sized to the section's step count. showStep
        // must run after this line.
        dialogViews = new TutorialDialogViews(context, tutorial_layout, stepsBySection.get(currentSection).size());

        showStep(context);

        builder.setCancelable(true)
                .setView(tutorial_layout);

        final AlertDialog dialog = builder.create();
        dialog.show();
        ThemeDrawables.Factory.styleDialogButtons(dialog);
        tutorial_layout.setOnTouchListener(createSwipeListener(context, dialog));

        // Finish completes the section. Start and the next arrow both advance one step, skip
        // cancels all tutorials, and the previous arrow steps back.
        dialogViews.finishButton.setOnClickListener(createNextListener(context, dialog));
        dialogViews.startButton.setOnClickListener(createAdvanceListener(context, dialog));
        dialogViews.skipButton.setOnClickListener(createCancelListener(context, dialog));
        dialogViews.previousArrow.setOnClickListener(createBackListener(context, dialog));
        dialogViews.nextArrow.setOnClickListener(createAdvanceListener(context, dialog));
    }

    /**
     * Next is disabled on the last step and previous on the first. A one-step section disables
     * both.
     */
    private static void updateNavigationButtons(Context context) {
        int maxSteps = stepsBySection.get(currentSection).size();
        if (currentStep + 1 == maxSteps) {
            dialogViews.nextArrow.setImageResource(R.drawable.ic_next_inactive);
            dialogViews.nextArrow.setClickable(false);
        } else {
            dialogViews.nextArrow.setImageResource(R.drawable.ic_next);
            dialogViews.nextArrow.setClickable(true);
        }

        if (currentStep == 0) {
            dialogViews.previousArrow.setImageResource(R.drawable.ic_next_inactive);
            dialogViews.previousArrow.setClickable(false);
        } else {
            dialogViews.previousArrow.setImageResource(R.drawable.ic_next);
            dialogViews.previousArrow.setClickable(true);
        }
    }

    private static boolean isCurrentSectionViewed() {
        return isSectionViewed(currentSection);
    }

    /**
     * Reads the same "LoginPersistence" file through the application instance, so it works before
     * initialize has run.
     */
    public static boolean isSectionViewed(int section) {
        return MobifyApplication.getInstance()
                .getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
                .getBoolean("viewed_tutorial_" + section, false);
    }
}
