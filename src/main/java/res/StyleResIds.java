/*
 * Exposes the subtask_text style resource id as a static field.
 */
package res;

import app.R;

/**
 * Style resources.
 */
public abstract class StyleResIds
{
    public static int subtask_text = R.style.subtask_text;
}
