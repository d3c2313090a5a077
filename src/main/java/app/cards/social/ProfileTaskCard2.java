/*
 * Builds the profile task card, which can ask for one of several kinds of profile data: gender,
 * birth date, address by postal code, avatar photo, CPF or work details. The constructor styles
 * the card, wires the perform button and starts six asynchronous section inflations into
 * profileLayout2. Each inflation calls onInflateFinished, and when the last one arrives the fields
 * are bound and inflated is set. resetCardStyle shows the section that matches the task type; if
 * it runs before inflation ends it only sets pendingShow, and the last callback replays it. On
 * perform, the visible section's fields go into a key/value map that is passed to
 * callbacks.performTask.
 */
package app.cards.social;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import br.com.cni.talkative.R;
import imageload.LoadResult;
import callbacks.ImageCallback;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.CEPAddress;
import tasks.TaskData;

import retrofit2.Call;

/**
 * Cartão de tarefa do perfil, com uma seção por tipo de dado.
 */
public class ProfileTaskCard2 extends TaskCardViewHolder implements AsyncLayoutInflater.OnInflateFinishedListener {
    /**
     * Container that receives all six inflated sections. hideSections makes it visible and
     * showNotifications hides it.
     */
    final ViewGroup profileLayout2;
    final ViewGroup detailLayout;

    View genderView;
    ViewGroup radioFemale;
    ViewGroup radioMale;
    ViewGroup radioOther;

    View bornAtView;
    Spinner daySpinner;
    Spinner monthSpinner;
    Spinner yearSpinner;

    View addressView;
    EditText cepInput;
    TextView stateText;
    EditText cityInput;
    EditText addressInput;
    EditText numberInput;
    EditText complementInput;
    EditText neighborhoodInput;
    View layoutState;

    View avatarView;
    ImageView photoHolder;
    ImageView photoBadge;

    View cpfView;
    EditText cpfInput;

    View cniView;
    TextView workPlaceText;
    TextView workRoleText;
    TextView workAreaText;
    TextView workUnitText;
    View layoutWorkPlace;
    View layoutWorkRole;
    View layoutWorkArea;
    View layoutWorkUnit;

    /* Controle das opções selecionadas nos diálogos */
    int selectedStateIndex = -1;
    /**
     * Picker indexes into their string arrays, with -1 meaning nothing is chosen. The perform
     * handler sends an empty value for -1, because until a pick is made the label shows hint text,
     * not a real choice.
     */
    int selectedWorkPlace = -1;
    int selectedWorkRole = -1;
    int selectedWorkArea = -1;
    int selectedWorkUnit = -1;

    /**
     * Number of section inflations still outstanding. inflateSections sets it to six and
     * onInflateFinished counts it down.
     */
    private int pendingInflations;
    /**
     * Set when resetCardStyle is asked to show a section before inflation has finished. It is
     * consumed once the last inflation completes.
     */
    private boolean pendingShow;
    /**
     * True once every section is inflated and bound. Until then the section views and the fields
     * bound from them may be null.
     */
    private boolean inflated;
    /**
     * The single picker dialog shared by the state, place, role, area and unit pickers. Each
     * picker dismisses any open one before replacing it, so at most one is on screen.
     */
    private AlertDialog dialog;

    /**
     * Looks up the profile and detail containers in the bottom sheet and applies one of two color
     * schemes. It then installs the perform handler and starts inflation. No section is shown
     * here; that waits for resetCardStyle after inflation.
     */
    public ProfileTaskCard2(Context context, TaskData task, boolean isFirstTask, View bottomSheet) {
        super(context, task, isFirstTask, bottomSheet);
        this.profileLayout2 = (ViewGroup) bottomSheet.findViewById(R.id.layout_task_perfil);
        this.detailLayout = (ViewGroup) bottomSheet.findViewById(R.id.layout_task_detail);

        /* Normaliza cabeçalho de acordo com configurações globais */
        if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
            // Clear-card mode: white backgrounds, and the icon is tinted and bordered with the
            // profile border color.
            this.socialNetworkIcon.setImageResource(R.drawable.item_perfil);
            this.socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
            this.socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
            this.header.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.bottom.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.profileLayout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            this.performButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
        }else{
            // Default mode: purple header and a darker purple bottom, scroll areas and section
            // container.
            this.header.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
            this.bottom.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));

            this.socialNetworkIcon.setImageResource(R.drawable.item_perfil);

            this.scrollView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            this.scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
            this.expandedView.setBackgroundColor(context.getResources().getColor(R.color.purpleProfile));
            this.performButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
            this.profileLayout2.setBackgroundColor(context.getResources().getColor(R.color.purpleProfileDark));
        }

        /* Caixa de detalhes sempre oculta */
        this.description.setVisibility(View.GONE);

        /* Configura ação de acordo com a tarefa */

        this.performButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects only the fields of the current task type. A type without a case, such
                // as "notifications", still calls performTask, but with an empty map.
                Map<String, String> data = new HashMap<>();
                switch (ProfileTaskCard2.this.task.getType()) {
                    case "avatar":
                        // The photo tag holds the message from the image load result. It is ""
                        // after showAvatar or after the photo is removed, and a null tag is also
                        // sent as "".
                        data.put("file", photoHolder.getTag() != null ? photoHolder.getTag().toString() : "");
                        break;
                    case "gender":
                        // showGender sets these tags to FALSE and the shared radio listener sets
                        // exactly one to TRUE.
                        boolean isFemale = (Boolean) radioFemale.getTag();
                        boolean isMale = (Boolean) radioMale.getTag();
                        boolean isOther = (Boolean) radioOther.getTag();

                        // Checked in the order female, male, other. With no radio picked all three
                        // are false and "" is sent.
                        data.put("gender", isFemale ? "female" : isMale ? "male" : isOther ? "other" : "");
                        break;
                    case "born_at":
                        // Spinner items are the numeric strings built in initBornAtSpinners;
                        // position 0 holds the hint text.
                        data.put("day", daySpinner.getSelectedItem().toString());
                        data.put("month", monthSpinner.getSelectedItem().toString());
                        data.put("year", yearSpinner.getSelectedItem().toString());
                        break;
                    case "cni":
                        // Each work label is read only if its index was chosen. For example, with
                        // selectedWorkArea -1 the area row is hidden and "area" is sent as "".
                        data.put("sesi_senai",
                                selectedWorkPlace != -1 ? workPlaceText.getText().toString() : "");
                        data.put("office",
                                selectedWorkRole != -1 ? workRoleText.getText().toString() : "");
                        data.put("area",
                                selectedWorkArea != -1 ? workAreaText.getText().toString() : "");
                        data.put("erg",
                                selectedWorkUnit != -1 ? workUnitText.getText().toString() : "");
                        break;
                    case "cpf":
                        data.put("cpf", cpfInput.getText().toString());
                        break;
                    case "addr_cep":
                        data.put("cep", cepInput.getText().toString());
                        // The state label can be filled either by the state dialog or by a
                        // successful postal-code lookup, and both also set selectedStateIndex.
                        data.put("state", selectedStateIndex != -1 ? stateText.getText().toString() : "");
                        data.put("city", cityInput.getText().toString());
                        data.put("address", addressInput.getText().toString());
                        data.put("number", numberInput.getText().toString());
                        data.put("complement", complementInput.getText().toString());
                        data.put("neighborhood", neighborhoodInput.getText().toString());
                        break;
                }
                // The map goes to the card's callbacks together with the task, whatever the task
                // type.
                callbacks.performTask(ProfileTaskCard2.this.task, data);
            }
        });

        /* Estado inicial */
        inflateSections();
    }

    /**
     * Like the other show methods, it first hides every section and then reveals one, so only one
     * section is visible at a time.
     */
    private void showAddress() {
        hideSections();
        addressView.setVisibility(View.VISIBLE);
    }

    private void showCni() {
        hideSections();
        cniView.setVisibility(View.VISIBLE);
    }

    private void showCpf() {
        hideSections();
        cpfView.setVisibility(View.VISIBLE);
    }

    /**
     * Touches all six section views, so it must only run after inflation has finished;
     * resetCardStyle guarantees this through the inflated flag. It also restores the container's
     * visibility and the save icon that showNotifications changes.
     */
    private void hideSections() {
        avatarView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        genderView.setVisibility(View.GONE);
        bornAtView.setVisibility(View.GONE);
        cpfView.setVisibility(View.GONE);
        cniView.setVisibility(View.GONE);
        profileLayout2.setVisibility(View.VISIBLE);
        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save_white, 0, 0, 0);
    }

    /**
     * Resets all three tags to FALSE each time the section is shown, so the perform handler reads
     * no choice until a radio is clicked.
     */
    private void showGender() {
        hideSections();
        genderView.setVisibility(View.VISIBLE);
        radioFemale.setTag(Boolean.FALSE);
        radioMale.setTag(Boolean.FALSE);
        radioOther.setTag(Boolean.FALSE);
    }

    /**
     * Does not go through hideSections. It hides the whole section container and switches the
     * button to the arrow icon, so no input is shown for this type.
     */
    private void showNotifications() {
        performButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_white, 0, 0, 0);
        profileLayout2.setVisibility(View.GONE);
    }

    /**
     * The badge tag records whether a photo is loaded: TRUE means loaded, FALSE means empty. The
     * photo click reads that tag, so it must already be set, which showAvatar does.
     */
    private void bindPhotoHolder() {
        photoHolder = (ImageView) avatarView.findViewById(R.id.photo_holder);
        photoBadge = (ImageView) avatarView.findViewById(R.id.photo_badge);

        /* Configura Listener */
        View.OnClickListener photoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a photo loaded, a click removes it and clears the tag to "" instead of
                // opening the picker.
                if ((Boolean) photoBadge.getTag()) {
                    photoHolder.setImageResource(R.drawable.item_user);
                    photoBadge.setImageResource(R.drawable.item_pic);
                    photoBadge.setTag(Boolean.FALSE);
                    photoHolder.setTag("");
                } else
                    callbacks.pickImage(new ImageCallback() {
                        @Override
                        public void onResult(LoadResult result) {
                            // On success the bitmap is shown and the result message becomes the
                            // tag that the perform handler sends as "file".
                            if (result.getError() == null) {
                                photoHolder.setImageBitmap(result.getBitmap());
                                photoHolder.setTag(result.getMessage());
                                photoBadge.setImageResource(R.drawable.ic_remove_pic);
                                photoBadge.setTag(Boolean.TRUE);
                            } else {
                                // On failure an error is shown and the badge returns to empty,
                                // while the photo tag keeps its previous value.
                                callbacks.showError(context.getString(R.string.generic_error));
                                photoHolder.setImageResource(R.drawable.item_user);
                                photoBadge.setImageResource(R.drawable.item_pic);
                                photoBadge.setTag(Boolean.FALSE);
                            }
                        }
                    });
            }
        };

        /* Atribui listener nas entidades */
        photoHolder.setOnClickListener(photoListener);
    }

    /**
     * Fills the three spinners with a hint at position 0, followed by the numbers. Days run 1 to
     * 31 and months 1 to 12 in ascending order. Years run from the newest year allowed by the
     * minimum-age resource down to 1900.
     */
    private void initBornAtSpinners() {
        daySpinner = (Spinner) bornAtView.findViewById(R.id.spinner_day);
        monthSpinner = (Spinner) bornAtView.findViewById(R.id.spinner_month);
        yearSpinner = (Spinner) bornAtView.findViewById(R.id.spinner_year);

        // Calcula o último ano permitido pela idade mínima
        int minimumAge = bornAtView.getContext().getResources().getInteger(R.integer.minimumAgeForUse);
        // The current year comes from the device clock, so the newest year offered moves forward
        // each year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int minimumYear = thisYear - minimumAge;

        // Fontes de dados
        String[] days = new String[32];
        String[] months = new String[13];
        // One slot for the hint plus every year from 1900 to minimumYear inclusive. For example,
        // if minimumYear were 1905, the length would be 1905 - 1900 + 2 = 7.
        String[] years = new String[minimumYear - 1900 + 2];

        // Popula os valores na ordem certa
        days[0] = context.getString(R.string.day_hint);
        for (int i = 1; i < 32; i++)
            days[i] = String.valueOf(i);

        months[0] = context.getString(R.string.month_hint);
        for (int i = 1; i < 13; i++)
            months[i] = String.valueOf(i);

        years[0] = context.getString(R.string.year_hint);
        // Fills the array from the end backwards. With length 7, i=1 puts "1900" at index 6 and
        // i=6 puts "1905" at index 1, so the newest year sits just below the hint.
        for (int i = 1; i < years.length; i++)
            years[years.length - i] = String.valueOf(i + 1900 - 1);

        // Cria adapters
        ArrayAdapter<String> dayAdapter = new HintArrayAdapter(context, android.R.layout.simple_spinner_item, days);
        ArrayAdapter<String> monthAdapter = new HintArrayAdapter(context, android.R.layout.simple_spinner_item, months);
        ArrayAdapter<String> yearAdapter = new HintArrayAdapter(context, android.R.layout.simple_spinner_item, years);

        // Associa adapters
        daySpinner.setAdapter(dayAdapter);
        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);
    }

    /**
     * Binds the address inputs and wires two actions: a postal-code lookup when the code field
     * loses focus, and the state picker on the state row.
     */
    private void bindAddressFields() {
        cepInput = (EditText) addressView.findViewById(R.id.txt_cep);
        stateText = (TextView) addressView.findViewById(R.id.txt_state);
        cityInput = (EditText) addressView.findViewById(R.id.txt_city);

        addressInput = (EditText) addressView.findViewById(R.id.txt_address);
        numberInput = (EditText) addressView.findViewById(R.id.txt_number);
        complementInput = (EditText) addressView.findViewById(R.id.txt_complement);
        neighborhoodInput = (EditText) addressView.findViewById(R.id.txt_neighborhood);

        layoutState = addressView.findViewById(R.id.layout_state);

        cepInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only leaving the field triggers a lookup, not gaining focus.
                if (hasFocus) return;
                // 8 caracteres na CEP, lookup de endereço
                if (cepInput.getText().toString().length() == 8)
                    lookupCep(cepInput.getText().toString());
            }
        });

        // The state label is not typed in; it can only be set by this picker or by the lookup
        // result.
        layoutState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStateDialog();
            }
        });
    }

    /**
     * Binds the four work labels and their rows, and makes each row open its own single-choice
     * picker.
     */
    private void bindCniFields() {
        workPlaceText = (TextView) cniView.findViewById(R.id.txt_work_place);

        workRoleText = (TextView) cniView.findViewById(R.id.txt_work_role);
        workUnitText = (TextView) cniView.findViewById(R.id.txt_work_unit);
        workAreaText = (TextView) cniView.findViewById(R.id.txt_work_area);

        layoutWorkPlace = cniView.findViewById(R.id.layout_work_place);
        layoutWorkRole = cniView.findViewById(R.id.layout_work_role);
        layoutWorkArea = cniView.findViewById(R.id.layout_work_area);
        layoutWorkUnit = cniView.findViewById(R.id.layout_work_unit);

        layoutWorkPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkPlaceDialog();
            }
        });

        layoutWorkRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkRoleDialog();
            }
        });

        layoutWorkArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkAreaDialog();
            }
        });

        layoutWorkUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkUnitDialog();
            }
        });
    }

    private void bindCpfField() {
        cpfInput = (EditText) cpfView.findViewById(R.id.txt_cpf);
    }

    /**
     * Each radio is a ViewGroup whose first child must be an ImageView used as the check icon. The
     * checked state lives in the group's tag, not in a widget.
     */
    private void bindGenderRadios() {
        radioFemale = (ViewGroup) genderView.findViewById(R.id.radio_female);
        radioMale = (ViewGroup) genderView.findViewById(R.id.radio_male);
        radioOther = (ViewGroup) genderView.findViewById(R.id.radio_other);

        // Listener compartilhado
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ImageView) radioFemale.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
                // The shared listener unchecks all three and then checks the clicked one, so at
                // most one tag is ever TRUE.
                radioFemale.setTag(Boolean.FALSE);
                ((ImageView) radioMale.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
                radioMale.setTag(Boolean.FALSE);
                ((ImageView) radioOther.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
                radioOther.setTag(Boolean.FALSE);
                ((ImageView) ((ViewGroup) view).getChildAt(0)).setImageResource(R.drawable.ic_radio_checked);
                // Here view is the clicked radio group, because the listener is attached only to
                // the three groups.
                view.setTag(Boolean.TRUE);
            }
        };

        // Atribui listener nas entidades
        radioFemale.setOnClickListener(radioListener);
        radioMale.setOnClickListener(radioListener);
        radioOther.setOnClickListener(radioListener);
    }

    /**
     * Asks the remote service for the address of an 8-character postal code and fills the form
     * when it answers. The call is asynchronous, so the user may already have typed in the fields,
     * and a non-null result overwrites city, street and neighborhood.
     */
    private void lookupCep(String cep) {
        Call<CEPAddress> call = MobifyApplication.getInstance().getCenturionInterface().getCepAddress(cep);
        new Executor<CEPAddress>().execAsync(call, new APICallbackImpl<CEPAddress>() {
            @Override
            public void onSuccess(CEPAddress object) {
                if (object != null) {
                    String uf = object.getState();
                    String[] states = context.getResources().getStringArray(R.array.ufs);
                    // The state is applied only if the returned code matches an entry in the ufs
                    // array. In that case the match's index is stored so the state dialog opens
                    // with it preselected.
                    for (int i = 0; i < states.length; i++)
                        if(states[i].equals(uf)){
                            stateText.setText(uf);
                            selectedStateIndex = i;
                            break;
                        }
                    cityInput.setText(object.getCity());
                    addressInput.setText(object.getStreet());
                    neighborhoodInput.setText(object.getNeighborhood());
                }
            }

            // On error nothing in the form changes.
            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * Opens with the current state preselected; an index of -1 preselects nothing. A tap stores
     * the index, writes the name into the label and closes the dialog.
     */
    private void showStateDialog() {
        if (this.context != null) {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
            final String[] states = this.context.getResources().getStringArray(R.array.ufs);
            dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.state_hint)).setSingleChoiceItems(states, selectedStateIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedStateIndex = which;
                    stateText.setText(states[which]);
                    // Closes the shared dialog field, which at this point refers to the dialog
                    // that was clicked.
                    ProfileTaskCard2.this.dialog.dismiss();
                }
            }).create();

            dialog.show();
        }
    }

    private void showWorkAreaDialog() {
        if (this.context != null) {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
            final String[] areas = this.context.getResources().getStringArray(R.array.cni_work_area);
            dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.work_area_hint)).setSingleChoiceItems(areas, selectedWorkArea, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedWorkArea = which;
                    workAreaText.setText(areas[which]);
                    ProfileTaskCard2.this.dialog.dismiss();
                }
            }).create();

            dialog.show();
        }
    }

    /**
     * The role list depends on the chosen place, so picking a different place clears role and area
     * back to their hints.
     */
    private void showWorkPlaceDialog() {
        if (this.context != null) {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
            final String[] places = this.context.getResources().getStringArray(R.array.cni_work_place);
            dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.work_place_hint)).setSingleChoiceItems(places, selectedWorkPlace, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-picking the same place keeps the current role and area.
                    if (selectedWorkPlace != which) {
                        selectedWorkRole = -1;
                        selectedWorkArea = -1;

                        workRoleText.setText(R.string.work_role_hint);
                        workAreaText.setText(R.string.work_area_hint);

                        layoutWorkArea.setVisibility(View.GONE);
                    }

                    selectedWorkPlace = which;
                    workPlaceText.setText(places[which]);
                    ProfileTaskCard2.this.dialog.dismiss();

                    // After a place is picked, the role row becomes visible.
                    if (which > -1)
                        layoutWorkRole.setVisibility(View.VISIBLE);
                    else {
                        selectedWorkRole = -1;
                        selectedWorkArea = -1;
                        layoutWorkRole.setVisibility(View.GONE);
                        layoutWorkArea.setVisibility(View.GONE);
                    }
                }
            }).create();

            dialog.show();
        }
    }

    private void showWorkRoleDialog() {
        if (this.context != null) {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
            // Place index 0 uses the sesi role list and any other index uses the senai list. This
            // is why a change of place must clear the role index.
            final String[] roles = this.context.getResources().getStringArray(selectedWorkPlace == 0 ? R.array.cni_work_role_sesi : R.array.cni_work_role_senai);
            dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.work_role_hint)).setSingleChoiceItems(roles, selectedWorkRole, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A different role invalidates any area that was picked for the previous role.
                    if (selectedWorkRole != which){
                        workAreaText.setText(R.string.work_area_hint);
                        selectedWorkArea = -1;
                    }

                    selectedWorkRole = which;
                    workRoleText.setText(roles[which]);
                    ProfileTaskCard2.this.dialog.dismiss();

                    // Caso especial: Senai com a função de índice 4 exige a área
                    if (selectedWorkPlace == 1 && which == 4)
                        layoutWorkArea.setVisibility(View.VISIBLE);
                    else {
                        selectedWorkArea = -1;
                        layoutWorkArea.setVisibility(View.GONE);
                    }
                }
            }).create();

            dialog.show();
        }
    }

    /**
     * The unit picker does not depend on the other work choices and is never reset by them.
     */
    private void showWorkUnitDialog() {
        if (this.context != null) {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
            final String[] units = this.context.getResources().getStringArray(R.array.cni_work_unit);
            dialog = new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.work_unit_hint)).setSingleChoiceItems(units, selectedWorkUnit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedWorkUnit = which;
                    workUnitText.setText(units[which]);
                    ProfileTaskCard2.this.dialog.dismiss();
                }
            }).create();

            dialog.show();
        }
    }

    /**
     * Clears the photo tags before showing the section, so perform sends "" and the first click
     * opens the picker.
     */
    private void showAvatar() {
        photoHolder.setTag("");
        photoBadge.setTag(Boolean.FALSE);
        hideSections();
        avatarView.setVisibility(View.VISIBLE);
    }

    private void showBornAt() {
        hideSections();
        bornAtView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the counter before starting any inflation, so every callback counts down from the full
     * six. The address section uses the layout that onInflateFinished maps to addressView. Each
     * AsyncLayoutInflater only inflates the view; onInflateFinished adds it to profileLayout2 on
     * the main thread.
     */
    public void inflateSections() {
        /* Cria inflations aguardando carregamento */
        pendingInflations = 6;

        /* Carrega seção 'Gênero' */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_gender, profileLayout2, this);

        /* Carrega seção 'Data de Nascimento' */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_born_at, profileLayout2, this);

        /* Carrega seção 'Endereço' */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_cep_cni, profileLayout2, this);

        /* Carrega seção de foto */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_avatar, profileLayout2, this);

        /* Carrega seção de CPF */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_cpf, profileLayout2, this);

        /* Carrega seção de CNI */
        new AsyncLayoutInflater(context).inflate(R.layout.view_task_cni, profileLayout2, this);
    }

    /**
     * Callbacks may arrive in any order, so each view is matched to its section by layout id and
     * appended in the order it arrives. Either address layout id is stored as addressView.
     */
    @Override
    public void onInflateFinished(View view, int layoutResId, ViewGroup parent) {
        // Registra a view da seção correspondente
        if (layoutResId == R.layout.view_task_gender)
            genderView = view;
        else if (layoutResId == R.layout.view_task_born_at)
            bornAtView = view;
        else if (layoutResId == R.layout.view_task_cep || layoutResId == R.layout.view_task_cep_cni)
            addressView = view;
        else if (layoutResId == R.layout.view_task_avatar)
            avatarView = view;
        else if (layoutResId == R.layout.view_task_cpf)
            cpfView = view;
        else if (layoutResId == R.layout.view_task_cni)
            cniView = view;

        // Adiciona view e reduz quantidade de inflations pendentes
        parent.addView(view);
        // Counts down the outstanding inflations. Binding waits for the last one because the bind
        // methods look up children in every section view.
        synchronized (this) {
            if (--pendingInflations <= 0) {
                // Inicializa UI
                bindGenderRadios();
                initBornAtSpinners();
                bindAddressFields();
                bindPhotoHolder();
                bindCpfField();
                bindCniFields();

                // Atualiza flags
                this.inflated = true;

                // Se a seção foi solicitada antes do fim das inflations, aplica agora
                if (this.pendingShow) {
                    // Replays a resetCardStyle call that came in while inflation was still
                    // running.
                    resetCardStyle();
                    this.pendingShow = false;
                }
            }
        }
    }

    /**
     * Shows the section that matches the task type for "profile" tasks, and falls back to the
     * parent style for other channels or unknown types. Before inflation ends it only records
     * pendingShow, so calling it early is deferred, not lost.
     */
    @Override
    public void resetCardStyle() {
        // Só exibe a seção depois que todas as inflations terminaram
        if (inflated) {
            /* Modelo 'profile' */
            switch (task.getChannel()) {
                case "profile":
                    // Decide tela correta
                    switch (task.getType()) {
                        case "gender":
                            showGender();
                            break;
                        case "born_at":
                            showBornAt();
                            break;
                        case "addr_cep":
                            showAddress();
                            break;
                        case "avatar":
                            showAvatar();
                            break;
                        case "notifications":
                            showNotifications();
                            break;
                        case "cpf":
                            showCpf();
                            break;
                        case "cni":
                            showCni();
                            break;
                        default:
                            // Estilo padrão
                            super.resetCardStyle();
                    }
                    break;
                default:
                    // Estilo padrão
                    super.resetCardStyle();
            }
        } else {
            // Indica solicitação de força para tela correta
            pendingShow = true;
        }
    }

    /**
     * Spinner adapter whose position 0 is a hint. That position stays as the spinner's closed text
     * but is hidden in the open list.
     */
    class HintArrayAdapter extends ArrayAdapter<String> {
        public HintArrayAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);
        }

        // Oculta o item de dica (posição 0) na lista suspensa
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A zero-height, gone TextView takes the place of the hint row, so it cannot be tapped
            // in the dropdown.
            if (position == 0) {
                TextView hintView = new TextView(getContext());
                hintView.setVisibility(View.GONE);
                hintView.setHeight(0);
                return hintView;
            }

            // Passes null instead of convertView so that the hidden hint view is never recycled as
            // a visible row.
            return super.getDropDownView(position, null, parent);
        }
    }
}
