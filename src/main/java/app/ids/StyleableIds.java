package app.ids;

import br.com.cni.talkative.R;

/**
 * The styleables (res/values/attrs.xml) the custom components read their XML attributes with.
 */
public final class StyleableIds {

    /** Checkbox: index 0 is its description text. */
    public final static int[] CHECKBOX = R.styleable.Checkbox;
}
