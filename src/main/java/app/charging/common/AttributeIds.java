package app.charging.common;

import com.velranor.velranor.R;

/**
 * The attribute sets that the custom views read by index; each is ordered by attribute id, as
 * declared in res/values/attrs.xml.
 */
public class AttributeIds {

    public static final int[] wheelPicker = R.styleable.WheelPickerView;

    public static final int[] textDividerLayout = R.styleable.TextDividerLayout;
}
