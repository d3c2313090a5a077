/*
 * A custom view that shows an image and a description text and switches between a checked and an
 * unchecked look on each tap. The constructor reads the description from the first styled
 * attribute and inflates checkbox_view into itself. onFinishInflate then finds the image and text
 * views and registers the click listener. setCheckSelected uses those views, so it only works
 * after that step.
 */
package media.talkative.mobify.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import br.com.cni.talkative.R;

import app.ids.StyleableIds;

public class Checkbox extends LinearLayoutCompat implements View.OnClickListener{

    private ImageView checkImage;
    private TextView descriptionText;
    /**
     * Starts false, but the views keep whatever the layout shows until setCheckSelected is first
     * called.
     */
    private boolean checked = false;

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CHECKBOX);
        // Index 0 is the first entry of StyleableIds.CHECKBOX. The value is null when the
        // attribute is not set, and then the layout's own text stays.
        String description = typedArray.getString(0);

        typedArray.recycle();

        inflateContent(context, description);
    }

    /**
     * Inflate the content of the view
     * @param context View context
     * @param description string with description
     */
    private void inflateContent(final Context context, final String description) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.checkbox_view, this);

        if (description != null){
            TextView textView = (TextView) view.findViewById(R.id.txt_description);
            textView.setText(description);
        }
    }

    public boolean isCheckSelected() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setCheckSelected(!checked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkImage = (ImageView) findViewById(R.id.img_check);
        descriptionText = (TextView) findViewById(R.id.txt_description);

        setOnClickListener(this);
    }

    /**
     * Swaps the icon and the text colour together, then stores the flag that isCheckSelected and
     * the next click read.
     */
    public void setCheckSelected(boolean selected){
        if (selected){
            checkImage.setImageResource(R.drawable.ic_check_checked);
            descriptionText.setTextColor(getResources().getColor(R.color.greenTalkative));
        } else {
            checkImage.setImageResource(R.drawable.ic_check_unchecked);
            descriptionText.setTextColor(getResources().getColor(R.color.textDarkGrey));
        }

        checked = selected;
    }
}
